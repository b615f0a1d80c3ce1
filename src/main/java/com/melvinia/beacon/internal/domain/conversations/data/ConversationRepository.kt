package com.melvinia.beacon.internal.domain.conversations.data

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.store.ConversationsState
import com.melvinia.beacon.internal.store.ViewState

/**
 * The previous-messages list as states: the first page, or a further one. A customer whose e-mail
 * is not known yet is asked for it; the button for a new message is hidden when the beacon takes
 * none.
 */
internal class ConversationRepository(
    private val datastore: BeaconDatastore,
    private val dataSource: ConversationDataSource
) {

    suspend fun loadFirstPage(): ViewState {
        if (!datastore.isLoggedIn) {
            return ConversationsState.ConversationsEmptyState
        }
        val firstPage = dataSource.loadPage(1)
        val hideMessageFab = !dataSource.messagingEnabled()
        return if (firstPage.items.isEmpty()) {
            ConversationsState.ConversationsFilteredState(hideMessageFab)
        } else {
            ConversationsState.ConversationsLoadedState(firstPage.items, firstPage.paging.hasMore(), hideMessageFab)
        }
    }

    suspend fun loadNextPage(page: Int): ViewState {
        val nextPage = dataSource.loadPage(page)
        return ConversationsState.ConversationsMoreLoadedState(nextPage.items, nextPage.paging.hasMore())
    }
}
