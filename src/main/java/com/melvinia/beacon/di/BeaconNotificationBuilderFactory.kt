/*
 * Supplies Koin with a BeaconNotificationBuilder whose beaconColours come from the scope;
 * PushModule registers it as a factory, so each lookup gets a new builder, also when it is
 * resolved as BeaconNotificationDisplayer.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.push.BeaconNotificationBuilder
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class BeaconNotificationBuilderFactory private constructor() :
    Function2<Scope, DefinitionParameters, BeaconNotificationBuilder> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): BeaconNotificationBuilder =
        BeaconNotificationBuilder(
            beaconColours = scope.get(),
        )

    companion object {
        val instance = BeaconNotificationBuilderFactory()
    }
}
