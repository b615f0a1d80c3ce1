/*
 * Reduces compose-reply actions into view states for a single reply form, with each helper
 * publishing the updated form through setState or a one-off event through dispatchEvent.
 * LoadMessageAction has to come first, since the attachment and text helpers read the lateinit
 * form and throw until it is set. While a send coroutine holds the sending flag, SaveDraftAction
 * reports Submitting instead of saving.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.data.BeaconDraftsProvider
import com.melvinia.beacon.internal.domain.message.ContactFormReducer
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentFile
import com.melvinia.beacon.internal.store.BaseStore
import com.melvinia.beacon.internal.store.ComposeAction
import com.melvinia.beacon.internal.store.ComposeEvent
import com.melvinia.beacon.internal.store.DownloadAction
import com.melvinia.beacon.internal.store.FormState
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.ViewState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * Keeps one Form in memory and dispatches a copy after each change; the sending flag is set and
 * cleared on the ui context around the background send.
 */
internal class ReplyViewModel(
  private val sendReplyUseCase: ConversationReplySender,
  private val datastore: BeaconDatastore,
  private val draftsProvider: BeaconDraftsProvider,
  private val uiContext: CoroutineContext = Dispatchers.Main,
  private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseStore() {

  private val defaultDraft = ""

  /**
   * Raised and cleared only by the send coroutine through setSending; read by
   * saveDraftUnlessSending.
   */
  private var sending = false
  private lateinit var originalDraft: String
  private lateinit var form: FormState.Form

  override fun reduce(
    action: StoreAction,
    previousState: ViewState
  ) = when (action) {
    is DownloadAction.AddAttachmentAction -> addAttachment(action)
    is DownloadAction.RemoveAttachmentAction -> removeAttachment(action)
    is ComposeAction.LoadMessageAction -> initForm(action.conversationId)
    is ComposeAction.TextChangedAction -> updateDraft(action.text)
    is ComposeAction.SaveDraftAction -> saveDraftUnlessSending(action.conversationId, action.draftMessage)
    is ComposeAction.SendReplyAction -> sendReply(
        action.conversationId,
        action.draftMessage,
        action.attachments
    )
    else -> setState(ViewState.Idle)
  }

  private fun addAttachment(action: DownloadAction.AddAttachmentAction) {
    val newState: ViewState = if (isAttachmentLimitReached()) {
      AttachmentState.AttachmentError
    } else {
      val newAttachments = this.form.attachments
          .toMutableMap()
      // Keyed by file name, so a name already present replaces its entry, and re-adding a removed
      // name makes it an upload again.
      newAttachments[action.attachment.fileName] = AttachmentState.UploadedAttachment(
          AttachmentFile.AttachmentAdded(action.attachment)
      )

      this.form = this.form.copy(
          attachments = newAttachments,
          formValid = isFormSendable(
              this.form.message, newAttachments
          )
      )

      this.form
    }
    setState(newState)
  }

  private fun isAttachmentLimitReached(): Boolean {
    // Counts only uploaded entries, so removed ones free their slot; with a maximum of 3, three
    // uploads make this true and a fourth add is refused.
    return this.form
        .attachments
        .values
        .count { it is AttachmentState.UploadedAttachment } == ContactFormReducer.maxAttachmentCount()
  }

  private fun removeAttachment(updateAction: DownloadAction.RemoveAttachmentAction) {
    val newAttachments = this.form.attachments
        .toMutableMap()
    // The entry is replaced rather than deleted, so the map never shrinks; an unknown id is added
    // as a removed entry.
    newAttachments[updateAction.attachmentId] = AttachmentState.RemovedAttachment(
        AttachmentFile.AttachmentRemoved(updateAction.attachmentId)
    )

    this.form = this.form.copy(
        attachments = newAttachments,
        formValid = this.form.formValid
    )

    setState(this.form)
  }

  private fun initForm(loadedDraft: String) {
    // An existing form is republished unchanged, keeping typed text and attachments; the id is
    // then not used.
    if (::form.isInitialized) {
      setState(form)
    } else {
      val contactFormOptions = datastore.contactFormOptions
      // The parameter serves as the conversation id for the stored draft, and a non-empty draft
      // flags the form as retrieved from cache.
      originalDraft = draftsProvider.conversationDraft(loadedDraft)
      val isConversationRetrievedFromCache = originalDraft.isNotEmpty()
      form = FormState.Form(
          contactFormOptions,
          defaultDraft,
          emptyMap(),
          isConversationRetrievedFromCache,
          originalDraft
      )
      setState(form)
    }
  }

  private fun updateDraft(newDraft: String) {
    // Any text change clears the form's draft field, so the stored draft is only offered until the
    // first edit.
    form = form.copy(
        message = newDraft,
        formValid = isFormSendable(newDraft, this.form.attachments),
        draft = defaultDraft
    )
    setState(this.form)
  }

  private fun saveDraft(
    conversationId: String,
    draftMessage: String
  ) {
    draftsProvider.setConversationDraft(conversationId, draftMessage)
    val sendable = draftMessage.isNotBlank()
    dispatchEvent(ComposeEvent.DraftSavedEvent(sendable))
  }

  private fun saveDraftUnlessSending(
    conversationId: String,
    draftMessage: String
  ) {
    // While a send is running no draft is written; Submitting is published again instead.
    if (sending) {
      setState(FormState.Submitting)
    } else {
      saveDraft(conversationId, draftMessage)
    }
  }

  private fun sendReply(
    conversationId: String,
    draftMessage: String,
    attachments: List<Attachment>
  ) {
    // Checks the action's text and attachments, not the cached form: blank text passes with one
    // attachment and raises ValidationErrorEvent with none.
    if (!isSendable(draftMessage, attachments)) {
      dispatchEvent(ComposeEvent.ValidationErrorEvent)
    } else {
      // Flag and state changes run on uiContext; only the sendReply call moves to ioContext, and
      // its result becomes the next state.
      GlobalScope.launch(uiContext) {
        setSending(true)
        setState(FormState.Submitting)
        val result = withContext(ioContext) {
          sendReplyUseCase.sendReply(
              conversationId,
              draftMessage,
              attachments
          )
        }
        // Back on the ui context, the flag is cleared before the result is dispatched.
        setSending(false)
        setState(result)
      }
    }
  }

  private fun isSendable(
    draftMessage: String,
    attachments: List<Attachment>
  ): Boolean {
    return if (attachments.isEmpty()) {
      draftMessage.isNotBlank()
    } else {
      true
    }
  }

  private fun isFormSendable(
    draftMessage: String,
    attachments: Map<String, AttachmentState>
  ): Boolean {
    // Same rule over the form's map, where removed entries also count, so blank text stays valid
    // once any file has been added.
    return if (attachments.isEmpty()) {
      draftMessage.isNotBlank()
    } else {
      true
    }
  }

  fun setSending(sending: Boolean) {
    this.sending = sending
  }
}
