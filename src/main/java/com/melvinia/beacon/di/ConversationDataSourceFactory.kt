/*
 * Wires a ConversationDataSource to its localData and searchRepository, both resolved from the
 * Koin scope by the constructor's parameter types when the definition is invoked. Lookup
 * parameters passed by callers are ignored.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.conversations.data.ConversationDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class ConversationDataSourceFactory private constructor() :
    Function2<Scope, DefinitionParameters, ConversationDataSource> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): ConversationDataSource =
        ConversationDataSource(
            localData = scope.get(),
            searchRepository = scope.get(),
        )

    companion object {
        val instance = ConversationDataSourceFactory()
    }
}
