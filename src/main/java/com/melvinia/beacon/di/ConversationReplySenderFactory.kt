/*
 * Creates a ConversationReplySender by resolving apiClient, attachmentUploaderUseCase, datastore
 * and draftsProvider from the scope. Resolution happens inside invoke, so whether these are shared
 * or fresh depends on how their own definitions are declared, not on this factory.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.conversation.reply.ConversationReplySender
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class ConversationReplySenderFactory private constructor() :
    Function2<Scope, DefinitionParameters, ConversationReplySender> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): ConversationReplySender =
        ConversationReplySender(
            apiClient = scope.get(),
            attachmentUploaderUseCase = scope.get(),
            datastore = scope.get(),
            draftsProvider = scope.get(),
        )

    companion object {
        val instance = ConversationReplySenderFactory()
    }
}
