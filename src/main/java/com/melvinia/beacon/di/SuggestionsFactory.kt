/*
 * Creates a SuggestionsUseCase with its datastore and repository taken from the Koin scope;
 * whether the result is fresh or shared is set by the module that registers this factory.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.suggestions.SuggestionsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal class SuggestionsFactory private constructor() :
    Function2<Scope, DefinitionParameters, SuggestionsUseCase> {
    override fun invoke(
        scope: Scope,
        parameterHolder: DefinitionParameters,
    ): SuggestionsUseCase =
        SuggestionsUseCase(
            datastore = scope.get(),
            repository = scope.get(),
        )

    companion object {
        val instance = SuggestionsFactory()
    }
}
