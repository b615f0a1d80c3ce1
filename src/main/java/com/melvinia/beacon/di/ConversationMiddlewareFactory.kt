/*
 * Builds a ConversationMiddleware from three Koin lookups; the definition parameters go unused.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.conversation.ConversationMiddleware
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object ConversationMiddlewareFactory : (Scope, DefinitionParameters) -> ConversationMiddleware {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ConversationMiddleware {
        // The repository and drafts provider resolve by type alone, while the attachment reducer
        // needs its qualifier name, since several reducers can share one type.
        return ConversationMiddleware(
            repository = scope.get(),
            attachmentReducer = scope.get(qualifier = named(ReducerKey.ATTACHMENT_REDUCER.name)),
            draftsProvider = scope.get(),
        )
    }
}
