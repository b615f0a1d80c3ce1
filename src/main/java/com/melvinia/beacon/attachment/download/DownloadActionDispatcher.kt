/*
 * Routes store actions for attachments. A cache hit is reported straight to the reducer as a ready
 * state. A download request starts a fetch through the downloader, with a callback that feeds
 * later states back to the same reducer. Any other action is ignored.
 */
package com.melvinia.beacon.attachment.download

import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.StoreAction
import com.melvinia.beacon.internal.store.DownloadAction

class DownloadActionDispatcher(
    private val service: AttachmentDownloader
) {

    companion object

    fun dispatch(action: StoreAction, reducer: (AttachmentState, String) -> Unit) {
        when (action) {
            is DownloadAction.CacheHit -> reportCacheHit(action, reducer)
            is DownloadAction.DownloadAttachmentAction -> startFetch(action, reducer)
            else -> {

            }
        }
    }

    private fun startFetch(action: DownloadAction.DownloadAttachmentAction, reducer: (AttachmentState, String) -> Unit) {
        val callback = DownloadActionCallback(reducer, action)
        service.download(action.file, action.conversationId, action.attachment, callback)
    }

    /**
     * Nothing is downloaded here; the cached file and its attachment are reported as ready at
     * once.
     */
    private fun reportCacheHit(action: DownloadAction.CacheHit, reducer: (AttachmentState, String) -> Unit) {
        reducer.invoke(
            AttachmentState.AttachmentReadyState(action.file, action.attachment),
            action.attachment.filename
        )
    }
}
