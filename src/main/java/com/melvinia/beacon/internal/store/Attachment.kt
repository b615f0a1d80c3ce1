package com.melvinia.beacon.internal.store

import com.melvinia.beacon.core.document.AttachmentSource
import com.melvinia.beacon.internal.extensions.HandledAttachment

/**
 * A local file the customer attaches; forms key it by its file name.
 */
class Attachment(val originalUri: String, val source: AttachmentSource) {

    val fileName: String
        get() = source.name

    /** Why the upload of this file failed. */
    val error: String
        get() = "$fileName could not be uploaded"

    fun isPdf() = source.type == "application/pdf"

    fun isImage() = source.type.startsWith("image/")

    fun isVideo() = source.type.startsWith("video/")

    fun isAudio() = source.type.startsWith("audio/")

    fun isExcel() = source.type.contains("excel") || source.type.contains("spreadsheet")

    fun isPowerPoint() = source.type.contains("powerpoint") || source.type.contains("presentation")

    fun isWord() = source.type.contains("msword") || source.type.contains("wordprocessing")

    fun isZip() = source.type.contains("zip") || source.type.contains("compressed")

    fun isCode() = source.type.startsWith("text/x-") ||
        source.type in setOf("application/json", "application/xml", "application/javascript", "text/html", "text/css")

    fun isText() = source.type.startsWith("text/")

    companion object {
        fun map(handledAttachment: HandledAttachment) =
            Attachment(handledAttachment.uri, handledAttachment.source)
    }
}

/**
 * A change to a form's attachments: a file added, or the file of that name removed.
 */
sealed class AttachmentFile {

    data class AttachmentAdded(val attachment: Attachment) : AttachmentFile()

    data class AttachmentRemoved(val fileName: String) : AttachmentFile()
}
