package com.melvinia.beacon.di

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.core.chat.ChatController
import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.common.BeaconStringResolver
import com.melvinia.beacon.internal.common.BeaconColours

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ChatControllerFactory : Function2<Scope, DefinitionParameters, ChatController> {
    /**
     * With RemoteApiModule loaded, BeaconApi resolves to its single instance, so every
     * controller shares one API client.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters) = ChatController(
        scope.get<BeaconApi>(),
        scope.get<BeaconDatastore>(),
        scope.get<BeaconColours>(),
        scope.get<BeaconStringResolver>()
    )
}
