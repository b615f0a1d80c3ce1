package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.MockBeaconApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MockBeaconApiFactory : Function2<Scope, DefinitionParameters, MockBeaconApi> {
  /**
   * Scope and parameters are unused; MockApiModule's Single kind keeps one instance.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): MockBeaconApi {
    return MockBeaconApi()
  }
}
