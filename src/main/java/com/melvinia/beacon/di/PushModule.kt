/*
 * Declares push definitions in a Koin module: a notification builder created fresh on each lookup,
 * and one PushSubscriptionDelegate shared for the life of the Koin application. Through invoke,
 * the instance can be passed wherever a Module.() -> Unit block is expected.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.push.BeaconNotificationBuilder
import com.melvinia.beacon.internal.push.BeaconNotificationDisplayer
import com.melvinia.beacon.internal.push.PushSubscriptionDelegate
import org.koin.dsl.bind
import org.koin.core.module.Module

internal class PushModule private constructor() : Function1<Module, Unit> {
    override fun invoke(module: Module): Unit = declareDefinitions(module)

    private fun declareDefinitions(module: Module) {
        // bind adds BeaconNotificationDisplayer as a second type for this definition, so asking
        // for either type returns a new BeaconNotificationBuilder.
        module.factory<BeaconNotificationBuilder>(
            definition = BeaconNotificationBuilderFactory.instance,
        ) bind BeaconNotificationDisplayer::class

        // registered under the interface type, built by the PushRegistrar factory
        module.single<PushSubscriptionDelegate>(
            definition = PushRegistrarFactory.instance,
        )
    }

    companion object {
        val instance = PushModule()
    }
}
