package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.store.DownloadAction

internal class AttachmentRemovedHandler(
    private val activity: BeaconSendMessageActivity
) : (String) -> Unit {
    fun removeAttachment(attachmentId: String) {
        // The attachment id is forwarded unchanged. Interpreting it is left to the view model's
        // RemoveAttachmentAction handling.
        activity.viewModel.dispatch(
            DownloadAction.RemoveAttachmentAction(attachmentId)
        )
    }

    override fun invoke(attachmentId: String) = removeAttachment(attachmentId)
}
