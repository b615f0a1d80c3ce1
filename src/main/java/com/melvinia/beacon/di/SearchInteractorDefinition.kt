/*
 * Builds the SearchMiddleware that Koin injects, passing it an ArticleSearchRepository and an
 * AnalyticsTracker resolved by type from the scope.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.core.services.analytics.AnalyticsTracker
import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.internal.domain.search.SearchMiddleware
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object SearchInteractorDefinition : (Scope, DefinitionParameters) -> SearchMiddleware {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchMiddleware {
        // The repository and tracker are resolved only when this definition runs, each by type
        // with no qualifier.
        return SearchMiddleware(
            repository = scope.get<ArticleSearchRepository>(),
            tracker = scope
                .get<AnalyticsTracker>()
        )
    }
}
