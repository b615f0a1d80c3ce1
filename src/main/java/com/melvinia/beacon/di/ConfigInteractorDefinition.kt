/*
 * Creates a ConfigStore for Koin from a ConfigLoader and the BeaconDatastore, both resolved by
 * type from the calling scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.domain.config.ConfigLoader
import com.melvinia.beacon.internal.domain.config.ConfigStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConfigInteractorDefinition : (Scope, DefinitionParameters) -> ConfigStore {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ConfigStore {
        // Both arguments are named, so their order here does not need to follow the constructor's
        // parameter order.
        return ConfigStore(
            useCase = scope.get<ConfigLoader>(),
            datastore = scope.get<BeaconDatastore>()
        )
    }
}
