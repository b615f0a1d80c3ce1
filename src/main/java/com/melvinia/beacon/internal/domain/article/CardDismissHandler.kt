/*
 * When a card at a position is dismissed, this dispatches RemoveLast to the view model and removes
 * that card from the adapter. It finishes the article screen once no cards remain.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.internal.store.ArticleAction

internal class CardDismissHandler(private val activity: BeaconArticleActivity) :
    (Int) -> Unit {
    override fun invoke(position: Int) {
        onCardDismissed(position)
    }

    fun onCardDismissed(position: Int) {
        activity.viewModel.dispatch(ArticleAction.RemoveLast)
        activity.cardAdapter.removeAt(position)
        if (activity.cardAdapter.isEmpty()) {
            activity.finishArticle()
        }
    }
}
