package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.store.DownloadAction

internal class AttachmentStateHandler(
    private val activity: BeaconSendMessageActivity
) : (String) -> Unit {
    fun updateAttachmentState(attachmentState: String) {
        // The state string is forwarded unchanged. Interpreting it is left to the view model's
        // RemoveAttachmentAction handling.
        activity.viewModel.dispatch(
            DownloadAction.RemoveAttachmentAction(attachmentState)
        )
    }

    override fun invoke(attachmentState: String) = updateAttachmentState(attachmentState)
}
