/*
 * Builds the BeaconUiApiService singleton for NetworkModule from the same shared OkHttpClient in
 * the scope, via BeaconUiApiService.Factory.createService, ignoring parameters.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.BeaconUiApiService
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BeaconUiApiServiceFactory : Function2<Scope, DefinitionParameters, BeaconUiApiService> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconUiApiService {
    return BeaconUiApiService.Factory.createService(scope.get<OkHttpClient>())
  }
}
