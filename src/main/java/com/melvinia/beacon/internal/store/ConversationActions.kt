/*
 * Carries the actions and states of the previous-messages list and of a single conversation. A
 * store takes a ConversationActions and answers with a ConversationsState for the list or a
 * ConversationState for one conversation. The list's first page and its further pages come as
 * separate states. Only the first-page state carries whether the message button is hidden. A
 * conversation's threads also come a page at a time.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconConversationPreview
import com.melvinia.beacon.internal.model.BeaconConversationUI
import com.melvinia.beacon.internal.model.BeaconThreadUI

/**
 * Actions of the previous-messages list and of one conversation; pages are counted from 1.
 */
sealed class ConversationActions : StoreAction {

    object LoadFirstPageAction : ConversationActions()

    data class LoadNextPageAction(val page: Int) : ConversationActions()

    /**
     * Loads one conversation, by id, ahead of its thread pages.
     */
    data class LoadConversationAction(val conversationId: String) : ConversationActions()

    /**
     * Asks for a page of one conversation's threads, named by the conversation's id.
     */
    data class LoadPageAction(val conversationId: String, val page: Int) : ConversationActions()
}

sealed class ConversationsState : ViewState {

    class ConversationsLoadedState(
        private val conversations: List<BeaconConversationPreview>,
        private val hasMorePages: Boolean,
        private val hideMessageFab: Boolean
    ) : ConversationsState() {
        fun conversations() = conversations

        fun hasMorePages() = hasMorePages

        fun hideMessageFab() = hideMessageFab
    }

    /**
     * A further page of the list: it has no hideMessageFab, so the button keeps the state the
     * first page gave it.
     */
    class ConversationsMoreLoadedState(
        private val conversations: List<BeaconConversationPreview>,
        private val hasMorePages: Boolean
    ) : ConversationsState() {
        fun conversations() = conversations

        fun hasMorePages() = hasMorePages
    }

    /**
     * Carries no rows, only the message button's visibility.
     */
    class ConversationsFilteredState(private val hideMessageFab: Boolean) : ConversationsState() {
        fun hideMessageFab() = hideMessageFab
    }

    object ConversationsEmptyState : ConversationsState()

    object ConversationsUnavailableState : ConversationsState()

    object ConversationsNoNetworkState : ConversationsState()
}

sealed interface ConversationState : ViewState {

    data class ConversationLoadedState(val conversationUI: BeaconConversationUI) : ConversationState

    data class ThreadsPageState(val threads: List<BeaconThreadUI>, val hasMoreEntries: Boolean) : ConversationState

    /**
     * It is a Failure, so its message comes from the throwable. It is also a ConversationState, so
     * a when over ConversationState has to cover it.
     */
    class ConversationErrorState(error: Throwable) : ViewState.Failure(error), ConversationState
}
