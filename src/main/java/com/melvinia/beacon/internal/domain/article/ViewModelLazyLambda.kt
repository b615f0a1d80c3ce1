package com.melvinia.beacon.internal.domain.article

import android.arch.lifecycle.LifecycleOwner

import com.melvinia.beacon.internal.store.BeaconViewModel

import org.koin.android.viewmodel.ViewModelParameters
import org.koin.android.viewmodel.ext.android.getKoin
import org.koin.android.viewmodel.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

/**
 * Gets BeaconViewModel through Koin's view-model support, bound to owner; a null scope falls back
 * to the Koin default scope.
 */
internal class ViewModelLazyLambda(
    private val owner: LifecycleOwner,
    private val qualifier: Qualifier?,
    private val scope: Scope?,
    private val defaultProvider: ParametersDefinition?
) : Function0<BeaconViewModel> {
    override fun invoke(): BeaconViewModel {
        val koin = owner.getKoin()
        return koin.getViewModel(
            parameters = ViewModelParameters(
                clazz = BeaconViewModel::class,
                owner = owner,
                koinScope = scope ?: koin.defaultScope,
                qualifier = qualifier,
                parameters = defaultProvider
            )
        )
    }
}
