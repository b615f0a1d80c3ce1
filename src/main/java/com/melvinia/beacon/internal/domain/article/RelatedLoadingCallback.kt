/*
 * Passes a loading flag to its card's ViewHolder.setLoading, adding whether the bound article has
 * related entries so they reappear after loading.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.internal.core.model.BeaconArticle

internal class RelatedLoadingCallback(
    private val viewHolder: BeaconArticleAdapter.ViewHolder,
    private val article: BeaconArticle
) : (Boolean) -> Unit {

    override fun invoke(loading: Boolean) {
        viewHolder.setLoading(loading, article.related.isNotEmpty())
    }
}
