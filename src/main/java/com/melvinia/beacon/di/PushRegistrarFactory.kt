package com.melvinia.beacon.di

import com.melvinia.beacon.internal.push.PushRegistrar
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the PushRegistrar that PushModule registers as the single PushSubscriptionDelegate. Definition
 * parameters passed at lookup are ignored.
 */
internal class PushRegistrarFactory private constructor() :
    Function2<Scope, DefinitionParameters, PushRegistrar> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): PushRegistrar =
        PushRegistrar(
            beaconApi = scope.get(),
            datastore = scope.get(),
        )

    companion object {
        val instance = PushRegistrarFactory()
    }
}
