package com.melvinia.beacon.internal.store

import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File

/**
 * Actions on attachments: downloading a conversation's attachment into a folder, and adding or
 * removing a form's attachment (by its file name).
 */
sealed class DownloadAction : StoreAction {

    data class DownloadAttachmentAction(
        val conversationId: String,
        val attachment: BeaconAttachment,
        val file: File
    ) : DownloadAction()

    data class CacheHit(val file: File, val attachment: BeaconAttachment) : DownloadAction()

    data class AddAttachmentAction(val attachment: Attachment) : DownloadAction()

    data class RemoveAttachmentAction(val attachmentId: String) : DownloadAction()
}
