/*
 * Packages a Koin view-model lookup of BeaconViewModel for a lifecycle owner as a no-argument
 * function, suited to backing a lazy property. The qualifier, scope and parameters are captured at
 * construction and reused on every invoke.
 */
package com.melvinia.beacon.internal.domain.article

import android.arch.lifecycle.LifecycleOwner
import android.content.ComponentCallbacks

import com.melvinia.beacon.internal.store.BeaconViewModel

import org.koin.android.viewmodel.ViewModelParameters
import org.koin.android.ext.android.getKoin
import org.koin.android.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class ViewModelLazyLambda(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val parametersDefinition: ParametersDefinition?
) : Function0<BeaconViewModel> {
    override fun invoke(): BeaconViewModel {
        // The owner must also be a ComponentCallbacks, as activities and fragments are, or this
        // cast throws ClassCastException.
        val koin = (owner as ComponentCallbacks).getKoin()
        // A null scope falls back to the root scope. The owner, qualifier and parameters go into
        // ViewModelParameters for the lookup.
        return (scope ?: koin.rootScope).getViewModel(
            ViewModelParameters(
                clazz = BeaconViewModel::class,
                owner = owner,
                qualifier = qualifier,
                parameters = parametersDefinition
            )
        )
    }
}
