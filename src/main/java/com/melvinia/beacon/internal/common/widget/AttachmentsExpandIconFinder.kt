/*
 * Returns the expand icon view, found by id inside the attachments view each time it is invoked.
 */
package com.melvinia.beacon.internal.common.widget

import android.view.View
import com.melvinia.beacon.ui.R

internal class AttachmentsExpandIconFinder(private val attachmentsView: BeaconAttachmentsView) : () -> View {
    override fun invoke(): View {
        return attachmentsView.findViewById(R.id.attachments_expand_icon)
    }
}
