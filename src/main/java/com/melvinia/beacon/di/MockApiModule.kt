package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.BeaconApi
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module

internal object MockApiModule : Function1<Module, Unit> {
  override fun invoke(module: Module) {
    // It is unnamed and Single, so ApiAttachmentDownloaderFactory's scope.get<BeaconApi>() receives this one
    // shared instance.
    val beaconApi = BeanDefinition<BeaconApi>(null, null, BeaconApi::class)
    beaconApi.definition = MockBeaconApiFactory
    beaconApi.kind = Kind.Single
    module.declareDefinition(beaconApi, Options(false, false))
  }
}
