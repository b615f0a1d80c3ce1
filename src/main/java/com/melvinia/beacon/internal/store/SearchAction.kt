/*
 * A query starts a search, and LoadMoreAction asks for a further page, with the query repeated. A
 * new query ends in SearchEmpty or SearchResultsLoaded. A further page ends in PageLoaded, which
 * carries only its items and whether more follow.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticleSearch

sealed class SearchAction : StoreAction {

    data class SearchQueryAction(val query: String) : SearchAction()

    data class LoadMoreAction(val query: String, val page: Int) : SearchAction()
}

/**
 * Search results; showGuidedExplorer tells whether the way to send a message is offered.
 */
sealed class SearchState : ViewState {

    class SearchEmpty(private val showGuidedExplorer: Boolean) : SearchState() {
        fun isMessageFabVisible() = showGuidedExplorer
    }

    class SearchResultsLoaded(
        private val items: List<BeaconArticleSearch>,
        private val hasMore: Boolean,
        private val showGuidedExplorer: Boolean
    ) : SearchState() {
        fun results() = items

        fun hasMore() = hasMore

        fun isMessageFabVisible() = showGuidedExplorer
    }

    /**
     * Has no guided-explorer flag, so the message button stays as the first results set it.
     */
    class PageLoaded(
        private val items: List<BeaconArticleSearch>,
        private val hasMore: Boolean
    ) : SearchState() {
        fun results() = items

        fun hasMore() = hasMore
    }
}
