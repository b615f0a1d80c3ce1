/*
 * Builds a BeaconRemoteApi for Koin from four dependencies it resolves out of the given scope; the
 * definition parameters are ignored.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.api.BeaconRemoteApi
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.common.cookies.CookieStore
import com.melvinia.beacon.internal.core.api.BeaconApiService

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BeaconRemoteApiFactory : Function2<Scope, DefinitionParameters, BeaconRemoteApi> {
    override fun invoke(
        scope: Scope,
        params: DefinitionParameters
    ): BeaconRemoteApi {
        // Each get throws if its type has no definition in the loaded modules, so all four must be
        // declared before this resolves.
        return BeaconRemoteApi(
            scope.get<BeaconDatastore>(),
            scope.get<BeaconUiApiService>(),
            scope.get<BeaconApiService>(),
            scope.get<CookieStore>()
        )
    }
}
