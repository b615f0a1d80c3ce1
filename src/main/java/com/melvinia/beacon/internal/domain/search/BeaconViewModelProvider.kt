/*
 * Acts as the search screen's lazy view-model initializer. It finds Koin through the owner and
 * asks a scope for a BeaconViewModel bound to that owner, qualifier and optional parameters.
 */
package com.melvinia.beacon.internal.domain.search

import android.arch.lifecycle.LifecycleOwner
import android.content.ComponentCallbacks
import com.melvinia.beacon.internal.store.BeaconViewModel
import org.koin.android.viewmodel.ViewModelParameters
import org.koin.android.ext.android.getKoin
import org.koin.android.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// Resolves the BeaconViewModel through Koin for the given owner and qualifier
internal class BeaconViewModelProvider(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier,
    private val scope: Scope? = null,
    private val parametersDefinition: ParametersDefinition? = null
) : () -> BeaconViewModel {
    override fun invoke(): BeaconViewModel {
        // The owner must also implement ComponentCallbacks, as an Activity does, or this cast
        // throws ClassCastException.
        val koin = (owner as ComponentCallbacks).getKoin()
        // Without a scope, the root scope is used; the search screen passes null.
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
