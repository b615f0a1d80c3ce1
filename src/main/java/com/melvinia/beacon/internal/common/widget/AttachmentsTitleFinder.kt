/*
 * Returns the attachments title TextView, found by id inside the attachments view on every call.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.TextView
import com.melvinia.beacon.ui.R

internal class AttachmentsTitleFinder(private val attachmentsView: BeaconAttachmentsView) : () -> TextView {
    override fun invoke(): TextView {
        return attachmentsView.findViewById(R.id.attachments_title)
    }
}
