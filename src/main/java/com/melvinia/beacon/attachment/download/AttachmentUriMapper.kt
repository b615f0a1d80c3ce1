/*
 * Turns URI strings into pending attachments: each string is parsed, URIs that are neither content
 * nor file URIs are dropped, and each remaining one is paired with a source read through the
 * content resolver or built from its file path.
 */
package com.melvinia.beacon.attachment.download

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.melvinia.beacon.core.document.AttachmentSource
import com.melvinia.beacon.internal.extensions.isContentScheme
import com.melvinia.beacon.internal.extensions.isFileScheme
import com.melvinia.beacon.internal.store.Attachment
import java.io.File

class AttachmentUriMapper constructor(private val context: Context) {

    private fun resolveSource(uri: Uri): AttachmentSource? {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT)
            AttachmentSource.fromContentUri(context, uri)
        else if (uri.scheme == ContentResolver.SCHEME_FILE)
            AttachmentSource.fromFile(File(uri.path))
        else null
    }

    /**
     * Input order is kept, and an empty list gives an empty list.
     */
    fun toPendingAttachments(uris: List<String>): List<Attachment> {
        return uris.map(Uri::parse)
            .filter {
                it.isContentScheme || it.isFileScheme
            }.map {
                // The stored URI is the parsed URI's string form.
                Attachment(it.toString(), resolveSource(it)!!)
            }
    }
}
