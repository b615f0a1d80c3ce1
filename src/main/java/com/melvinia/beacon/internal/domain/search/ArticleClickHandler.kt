/*
 * Wraps the search screen as a one-argument function, handed to the results adapter, that opens
 * the article screen for a clicked result.
 */
package com.melvinia.beacon.internal.domain.search

import com.melvinia.beacon.internal.core.model.BeaconArticleSearch

internal class ArticleClickHandler(
    private val activity: BeaconSearchActivity
) : Function1<BeaconArticleSearch, Unit> {
    override fun invoke(article: BeaconArticleSearch) {
        activity.startArticleActivity(article)
    }
}
