package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

/**
 * States of attachments: the entries of a form's attachments (uploaded, removed, over the limit)
 * and the steps of downloading a conversation's attachment.
 */
sealed class AttachmentState : ViewState {

    data class UploadedAttachment(val attachment: AttachmentFile) : AttachmentState()

    data class RemovedAttachment(val attachment: AttachmentFile) : AttachmentState()

    /** No more attachments fit the form. */
    object AttachmentError : AttachmentState()

    data class AttachmentOpenedState(val attachment: BeaconAttachment) : AttachmentState()

    data class AttachmentFileState(val attachment: BeaconAttachment, val file: File) : AttachmentState()

    data class AttachmentReadyState(val file: File, val attachment: BeaconAttachment) : AttachmentState()

    data class AttachmentErrorState(val throwable: Throwable) : AttachmentState()
}

/**
 * The files still added to a form, in order; removed entries are left out.
 */
internal fun Map<String, AttachmentState>.attachmentsOf(): List<Attachment> =
    values.mapNotNull { ((it as? AttachmentState.UploadedAttachment)?.attachment as? AttachmentFile.AttachmentAdded)?.attachment }
