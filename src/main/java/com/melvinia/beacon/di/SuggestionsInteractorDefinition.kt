/*
 * Creates a SuggestionsReducer for Koin, giving it the SuggestionsUseCase resolved by type from
 * the scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.internal.domain.suggestions.SuggestionsReducer
import com.melvinia.beacon.internal.domain.suggestions.SuggestionsUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SuggestionsInteractorDefinition : (Scope, DefinitionParameters) -> SuggestionsReducer {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SuggestionsReducer {
        // Kotlin permits the trailing comma after the only argument, and it has no effect.
        return SuggestionsReducer(
            useCase = scope.get<SuggestionsUseCase>(),
        )
    }
}
