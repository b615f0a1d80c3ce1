/*
 * Bridges API download events to a DownloadCallback: start and failure pass straight through, and
 * a response body goes to saveResponse, which writes it into a temp file and reports success or
 * failure.
 */
package com.melvinia.beacon.attachment.download

import com.melvinia.beacon.internal.api.ApiCallback
import com.melvinia.beacon.internal.model.BeaconAttachment
import java.io.File
import okhttp3.ResponseBody

class DownloadResponseCallback(
    private val downloader: ApiAttachmentDownloader,
    private val callback: DownloadCallback,
    private val targetDir: File,
    private val attachment: BeaconAttachment
) : ApiCallback {

    override fun onStart() {
        callback.onStart()
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailed(throwable)
    }

    override fun onResponse(body: ResponseBody) {
        downloader.saveResponse(targetDir, attachment.filename, body, callback)
    }

}
