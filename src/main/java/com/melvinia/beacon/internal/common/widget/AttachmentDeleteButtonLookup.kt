/*
 * Fetches the delete button of an attachment item view by id each time it is invoked.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.ImageView
import com.melvinia.beacon.ui.R

internal class AttachmentDeleteButtonLookup(
        private val view: BeaconAttachmentsItemView
) : () -> ImageView {
    override fun invoke():ImageView =
        view.findViewById(R.id.compose_attachments_delete) as ImageView
}
