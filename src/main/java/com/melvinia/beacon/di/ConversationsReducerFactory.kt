/*
 * Builds a ConversationsReducer from two use cases that Koin resolves by type, with no qualifiers.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.conversations.ConversationsReducer
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConversationsReducerFactory : (Scope, DefinitionParameters) -> ConversationsReducer {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): ConversationsReducer {
        // Each untyped get() infers its target from the matching constructor parameter type; the
        // definition parameters go unused.
        return ConversationsReducer(
            showPreviousMessagesUseCase = scope.get(),
            setEmailForConversationsUseCase = scope.get()
        )
    }
}
