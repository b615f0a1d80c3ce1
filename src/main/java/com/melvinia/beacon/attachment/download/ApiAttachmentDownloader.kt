package com.melvinia.beacon.attachment.download

import com.melvinia.beacon.internal.api.BeaconApi
import com.melvinia.beacon.internal.extensions.cleanUpBeaconFolder
import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.Okio

class ApiAttachmentDownloader constructor(
    private val apiClient: BeaconApi
) : AttachmentDownloader {

    companion object {
        private const val BUFFER_SIZE = 8 * 1024
    }

    override fun download(
        downloadFile: File,
        conversationId: String,
        attachment: BeaconAttachment,
        callback: DownloadCallback
    ) {
        // The call is asynchronous. Results arrive through DownloadResponseCallback, which saves
        // the body with saveResponse.
        apiClient.downloadAttachment(
            conversationId,
            attachment.id,
            DownloadResponseCallback(
                this,
                callback,
                downloadFile,
                attachment
            )
        )
    }

    fun saveResponse(
        fileDir: File,
        filename: String,
        body: ResponseBody,
        callback: DownloadCallback
    ) {
        val tempFileDir = fileDir.cleanUpBeaconFolder()
        // Name and extension (after the last dot) of the attachment become the temp file's prefix
        // and suffix; the prefix is padded to the three characters createTempFile needs
        val segments = if (filename.contains(".")) {
            listOf(filename.substringBeforeLast("."), filename.substringAfterLast("."))
        } else listOf(filename, "")

        val tempFile = File.createTempFile(segments[0].padEnd(3, '_'), "." + segments[1], tempFileDir)
        var sink: BufferedSink? = null
        try {
            val source = body.source()
            sink = Okio.buffer(Okio.sink(tempFile))
            val buffer = sink.buffer()
            var bytesRead: Long

            // Copy the response body into the temp file chunk by chunk
            do {
                // Read returns -1 at end of stream. Each chunk of up to 8 KiB is pushed to the
                // file by emit.
                bytesRead = source.read(buffer, BUFFER_SIZE.toLong())
                sink.emit()
            } while (bytesRead > -1)

            sink.flush()
            sink.close()
            source.close()

            callback.onDownloaded(tempFile)
        } catch (e: IOException) {
            callback.onFailed(e)
        } finally {
            // A failed read still releases the file and the response
            sink?.close()
            body.close()
        }
    }

}
