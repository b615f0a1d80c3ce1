/*
 * Converts a handled attachment into the store's Attachment type and dispatches it to the
 * send-message activity's view model as an add-attachment action; calling the handler as a
 * function does the same as addAttachment.
 */
package com.melvinia.beacon.internal.domain.message

import android.content.Intent
import com.melvinia.beacon.internal.extensions.HandledAttachment
import com.melvinia.beacon.internal.store.Attachment
import com.melvinia.beacon.internal.store.DownloadAction

internal class AttachmentAddedHandler(
    private val activity: BeaconSendMessageActivity,
    private val intent: Intent
) : (HandledAttachment) -> Unit {
    /**
     * The dispatched action carries the mapped attachment.
     */
    fun addAttachment(attachment: HandledAttachment) {
        // Attachment.map runs before dispatch, so the view model receives the store type and not
        // the handled one.
        activity.viewModel.dispatch(
            DownloadAction.AddAttachmentAction(
                Attachment.map(attachment)
            )
        )
    }

    override fun invoke(attachment: HandledAttachment) = addAttachment(attachment)
}
