package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.core.model.BeaconContactForm

internal sealed class FormState : ViewState {

  object Initial : FormState()

  data class Form(
    val formOptions: BeaconContactForm,
    val message: String,
    val attachments: Map<String, AttachmentState>,
    val formValid: Boolean,
    val draft: String
  ) : FormState() {

    /**
     * Counts only entries that are UploadedAttachment; other AttachmentState kinds in the map are not
     * included.
     */
    fun countUploadedAttachments(): Int {
      return attachments.count { item ->
        item.value is AttachmentState.UploadedAttachment
      }
    }
  }

  object Submitting : FormState()

  class ErrorState(error: Throwable) : ViewState.Failure(error)
}
