package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconScreenSelector

/**
 * The start of the help centre: the screen asked for, with the host's signature when it gives one.
 */
sealed class ConfigAction : StoreAction {

    data class ScreenSelectedAction(
        val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()
    ) : ConfigAction()

    data class SignatureAction(
        val signature: String,
        val screenSelector: BeaconScreenSelector = BeaconScreenSelector.default()
    ) : ConfigAction()
}

/**
 * Where the help centre goes once its config is loaded.
 */
sealed class LoadState : ViewState {

    object CloseEvent : LoadState()

    object ErrorEvent : LoadState()

    object MessageReplyEvent : LoadState()

    object MessageDraftEvent : LoadState()

    object NewMessageEvent : LoadState()

    object SuggestionsEvent : LoadState()

    object ConversationsEvent : LoadState()

    data class SearchEvent(val query: String) : LoadState()

    data class OpenArticleEvent(val articleId: String) : LoadState()
}
