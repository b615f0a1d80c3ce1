/*
 * Builds an ArticleReducer for Koin by resolving its article search repository and analytics
 * tracker from the scope passed in, so this object can serve directly as a definition function.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.core.data.ArticleSearchRepository
import com.melvinia.beacon.core.services.analytics.AnalyticsTracker
import com.melvinia.beacon.internal.domain.article.ArticleReducer
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ArticleInteractorDefinition : (Scope, DefinitionParameters) -> ArticleReducer {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): ArticleReducer {
        // Each dependency is looked up by type alone, without a qualifier.
        return ArticleReducer(
            repository = scope.get<ArticleSearchRepository>(),
            tracker = scope.get<AnalyticsTracker>()
        )
    }
}
