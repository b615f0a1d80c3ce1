/*
 * Returns the attachments root LinearLayout, found by id inside the attachments view each time it
 * is invoked.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.LinearLayout
import com.melvinia.beacon.ui.R

internal class AttachmentsRootFinder(private val attachmentsView: BeaconAttachmentsView) : () -> LinearLayout {
    override fun invoke(): LinearLayout {
        return attachmentsView.findViewById(R.id.attachments_root)
    }
}
