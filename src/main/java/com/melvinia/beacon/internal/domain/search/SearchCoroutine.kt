/*
 * Loads page 1 of articles matching the query from the middleware's repository.
 */
package com.melvinia.beacon.internal.domain.search

internal suspend fun SearchMiddleware.searchCoroutine(query: String) =
    repository.loadArticlesPage(
        query,
        1
    )
