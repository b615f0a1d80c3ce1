/*
 * Describes a document to attach, built either from a content URI, by asking the content resolver
 * for its type, display name and size, or from a local file, with the type taken from its
 * extension. Both paths use application/octet-stream when no type is known.
 */
package com.melvinia.beacon.core.document

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

/**
 * A document to attach: its display name, MIME type and size in bytes.
 */
class AttachmentSource(val name: String, val type: String, val size: Long) {

    companion object {
        private const val UNKNOWN_TYPE = "application/octet-stream"

        /** Null when the content resolver knows nothing of the URI. */
        fun fromContentUri(context: Context, uri: Uri): AttachmentSource? {
            val resolver = context.contentResolver
            val type = resolver.getType(uri) ?: UNKNOWN_TYPE
            return resolver.query(uri, null, null, null, null)?.use { cursor ->
                if (!cursor.moveToFirst()) return null
                val name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                val size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
                AttachmentSource(name, type, size)
            }
        }

        /**
         * The extension is lowercased first, so report.PDF is looked up as pdf.
         */
        fun fromFile(file: File) = AttachmentSource(
            file.name,
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase()) ?: UNKNOWN_TYPE,
            file.length()
        )
    }
}
