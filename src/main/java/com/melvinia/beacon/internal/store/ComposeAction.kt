package com.melvinia.beacon.internal.store

/**
 * Actions of the reply composer.
 */
sealed class ComposeAction : StoreAction {

    /** Loads the form with the draft kept for the conversation of this id. */
    data class LoadMessageAction(val conversationId: String) : ComposeAction()

    data class TextChangedAction(val text: String) : ComposeAction()

    /** Keeps the draft. */
    data class SaveDraftAction(val conversationId: String, val draftMessage: String) : ComposeAction()

    /** Sends the reply with its attachments. */
    data class SendReplyAction(
        val conversationId: String,
        val draftMessage: String,
        val attachments: List<Attachment>
    ) : ComposeAction()
}
