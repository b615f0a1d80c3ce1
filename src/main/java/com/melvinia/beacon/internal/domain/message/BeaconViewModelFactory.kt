/*
 * Supplies the send-message screen's view model on demand: each invocation asks Koin, reached
 * through the owner's component callbacks, for a BeaconViewModel tied to that lifecycle owner,
 * with the optional qualifier and parameter definition passed through.
 */
package com.melvinia.beacon.internal.domain.message

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModel
import android.content.ComponentCallbacks
import com.melvinia.beacon.internal.store.BeaconViewModel
import org.koin.android.ext.android.getKoin
import org.koin.android.viewmodel.ViewModelParameters
import org.koin.android.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class BeaconViewModelFactory(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parametersFactory: ParametersDefinition?
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        // The owner must also be a ComponentCallbacks, as an activity is; any other owner makes
        // this cast throw.
        val koin = (owner as ComponentCallbacks).getKoin()
        // A null scope falls back to Koin's root scope.
        return (scope ?: koin.rootScope).getViewModel(
            ViewModelParameters(
                BeaconViewModel::class,
                owner,
                qualifier,
                parameters = parametersFactory
            )
        )
    }
}
