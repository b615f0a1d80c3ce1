/*
 * Load asks for the suggested articles, and Loaded brings them back into the store as an action.
 * The store answers with a SuggestionsState. OpenUrl and SendMessage lead the screen away from the
 * list.
 */
package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconArticleSuggestion

sealed class SuggestionsAction : StoreAction {

    object Load : SuggestionsAction()

    data class Loaded(val suggestions: List<BeaconArticleSuggestion>) : SuggestionsAction()

    data class OpenLink(val url: String) : SuggestionsAction()
}

sealed class SuggestionsState : ViewState {

    /** Docs are off for this beacon. */
    object Disabled : SuggestionsState()

    /**
     * Shares its simple name with SuggestionsAction.Loaded, so code that uses both must qualify
     * them. Both entries stay hidden unless given.
     */
    class Loaded(
        private val suggestions: List<BeaconArticleSuggestion>,
        private val showGetInTouch: Boolean = false,
        private val showPreviousMessages: Boolean = false
    ) : SuggestionsState() {
        fun suggestions() = suggestions

        fun showGetInTouch() = showGetInTouch

        fun showPreviousMessages() = showPreviousMessages
    }

    class OpenUrl(private val url: String) : SuggestionsState() {
        fun url() = url
    }

    object SendMessage : SuggestionsState()
}
