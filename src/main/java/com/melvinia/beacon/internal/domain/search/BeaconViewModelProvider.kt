package com.melvinia.beacon.internal.domain.search

import android.arch.lifecycle.LifecycleOwner
import com.melvinia.beacon.internal.store.BeaconViewModel
import org.koin.android.viewmodel.ViewModelParameters
import org.koin.android.viewmodel.ext.android.getKoin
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
    /**
     * A null scope falls back to the default scope of the owner's Koin instance; the qualifier
     * picks which BeaconViewModel definition is used, here the SEARCH screen's.
     */
    override fun invoke(): BeaconViewModel {
        val koin = owner.getKoin()
        return koin.getViewModel(
            ViewModelParameters(
                clazz = BeaconViewModel::class,
                owner = owner,
                scope = scope ?: koin.defaultScope,
                qualifier = qualifier,
                parameters = parametersDefinition
            )
        )
    }
}
