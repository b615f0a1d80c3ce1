/*
 * Builds the BeaconApiService singleton for NetworkModule by passing the shared OkHttpClient from
 * the Koin scope to BeaconApiService.Factory.create, ignoring parameters.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.core.api.BeaconApiService
import okhttp3.OkHttpClient
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BeaconApiServiceFactory : Function2<Scope, DefinitionParameters, BeaconApiService> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): BeaconApiService {
    return BeaconApiService.Factory.create(scope.get<OkHttpClient>())
  }
}
