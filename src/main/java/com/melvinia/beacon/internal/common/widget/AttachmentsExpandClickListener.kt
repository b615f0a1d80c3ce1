/*
 * Toggles the attachments root between shown and hidden on each click, based on whether it is
 * currently VISIBLE, and spins the expand icon.
 */
package com.melvinia.beacon.internal.common.widget

import android.view.View
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show

internal class AttachmentsExpandClickListener(private val attachmentsView: BeaconAttachmentsView) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (attachmentsView.root.visibility == View.VISIBLE) {
            attachmentsView.root.hide()
        } else {
            attachmentsView.root.show()
        }
        // Adds 180 degrees over 200 ms, so every second click brings the icon back to its starting
        // angle.
        attachmentsView.expandableIcon.animate().rotationBy(180F).apply { duration = 200 }
    }
}
