/*
 * Opens an attachment by parsing its stored original URI string into a Uri and passing it to the
 * activity's openFile; invoke delegates here.
 */
package com.melvinia.beacon.internal.domain.message

import android.net.Uri
import com.melvinia.beacon.internal.store.Attachment

internal class AttachmentUriOpener(
    private val activity: BeaconSendMessageActivity
) : (Attachment) -> Unit {
    fun openAttachment(attachment: Attachment) {
        activity.openFile(Uri.parse(attachment.originalUri))
    }

    override fun invoke(attachment: Attachment) = openAttachment(attachment)
}
