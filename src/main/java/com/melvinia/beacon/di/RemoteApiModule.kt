/*
 * Declares one single BeaconApi in a Koin module, built by BeaconRemoteApiFactory.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.api.BeaconApi

import org.koin.core.module.Module

internal object RemoteApiModule : Function1<Module, Unit> {

    override fun invoke(module: Module) {
        module.declareApiSingleton()
    }

    private fun Module.declareApiSingleton() {
        single(qualifier = null) {
            // The cast registers it under BeaconApi, so get<BeaconRemoteApi>() finds nothing.
            BeaconRemoteApiFactory.invoke(this, it) as BeaconApi
        }
    }
}
