/*
 * Builds a MessageSender from the scope's apiClient, pushSubscriptionDelegate, datastore and
 * tracker. Every dependency is looked up by MessageSender's parameter types when the definition
 * runs, and lookup parameters are ignored.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.message.MessageSender
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class MessageSenderFactory private constructor() : Function2<Scope, DefinitionParameters, MessageSender> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): MessageSender =
        MessageSender(
            apiClient = scope.get(),
            pushSubscriptionDelegate = scope.get(),
            datastore = scope.get(),
            tracker = scope.get(),
        )

    companion object {
        val instance = MessageSenderFactory()
    }
}
