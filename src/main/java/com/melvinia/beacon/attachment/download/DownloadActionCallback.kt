/*
 * Turns download events into attachment states: start, success and failure each call the reducer
 * once, with a state built from the action's attachment or the error, plus the attachment's
 * filename.
 */
package com.melvinia.beacon.attachment.download

import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.DownloadAction
import java.io.File

class DownloadActionCallback(
    private val reducer: (AttachmentState, String) -> Unit,
    private val fetchRequest: DownloadAction.DownloadAttachmentAction
) : DownloadCallback {

    /**
     * Success pairs the requested attachment with the downloaded file.
     */
    override fun onDownloaded(downloadedFile: File) {
        reducer.invoke(
            AttachmentState.AttachmentFileState(fetchRequest.attachment, downloadedFile),
            fetchRequest.attachment.filename
        )
    }

    /**
     * The error state holds only the throwable, so the filename passed with it tells which
     * attachment failed.
     */
    override fun onFailed(throwable: Throwable) {
        reducer.invoke(
            AttachmentState.AttachmentErrorState(throwable),
            fetchRequest.attachment.filename
        )
    }

    override fun onStart() {
        reducer.invoke(
            AttachmentState.AttachmentOpenedState(fetchRequest.attachment),
            fetchRequest.attachment.filename
        )
    }
}
