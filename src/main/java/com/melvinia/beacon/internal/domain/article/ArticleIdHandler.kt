/*
 * Adapts the activity's openArticle into a (String) -> Unit callback that takes an article id.
 */
package com.melvinia.beacon.internal.domain.article

internal class ArticleIdHandler(private val activity: BeaconArticleActivity) : (String) -> Unit {
    override fun invoke(id: String) {
        openArticle(id = id)
    }

    fun openArticle(id: String) {
        activity.openArticle(id)
    }
}
