package com.melvinia.beacon.attachment.download

import android.content.Context
import android.net.Uri
import com.melvinia.beacon.core.document.AttachmentSource
import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.extensions.isContentScheme
import com.melvinia.beacon.internal.store.Attachment
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class AttachmentUploader constructor(private val apiClient: BeaconApi, private val context: Context) {

    private fun createRequestBody(uri: Uri, docFile: AttachmentSource): RequestBody {
        // The request body is the file at the URI's path, or for a content URI what the content
        // resolver reads, sent with the source's MIME type.
        if (uri.isContentScheme) {
            val content = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
            return RequestBody.create(MediaType.parse(docFile.type), content)
        }
        val requestDoc = File(uri.path)
        return RequestBody.create(MediaType.parse(docFile.type), requestDoc)
    }

    /**
     * Uploads one at a time in list order and returns the ids in that same order. An empty list
     * returns an empty list.
     */
    suspend fun uploadAttachments(attachments: List<Attachment>): List<String> {
        val uploadedIds = mutableListOf<String>()

        attachments.forEach { attachment ->
            val uri = Uri.parse(attachment.originalUri)
            val docRequestBody = createRequestBody(uri, attachment.source)
            val multipartReqBody = MultipartBody.Part.createFormData(
                "file",
                attachment.fileName,
                docRequestBody
            )

            // The first failed upload aborts the whole batch, reporting the attachment that failed
            kotlin.runCatching {
                val id = apiClient.uploadAttachment(attachment, multipartReqBody)
                uploadedIds.add(id)
            }.onFailure {
                // The original cause is replaced, and ids already collected for earlier
                // attachments are not returned.
                throw AttachmentException(attachment)
            }
        }

        return uploadedIds
    }
}
