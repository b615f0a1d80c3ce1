/*
 * Creates a BeaconStringResolver for Koin from the Android context and the BeaconDatastore
 * resolved from the scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.common.BeaconStringResolver

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BeaconStringResolverFactory : Function2<Scope, DefinitionParameters, BeaconStringResolver> {
    override fun invoke(
        scope: Scope,
        params: DefinitionParameters
    ): BeaconStringResolver {
        // androidContext() fails unless the context was registered when Koin started.
        return BeaconStringResolver(
            scope.androidContext(),
            scope.get<BeaconDatastore>()
        )
    }
}
