/*
 * Returns the attachments header view, found by id inside the attachments view on every call.
 */
package com.melvinia.beacon.internal.common.widget

import android.view.View
import com.melvinia.beacon.ui.R

internal class AttachmentsHeaderFinder(private val attachmentsView: BeaconAttachmentsView) : () -> View {
    override fun invoke(): View {
        return attachmentsView.findViewById(R.id.attachments_header)
    }
}
