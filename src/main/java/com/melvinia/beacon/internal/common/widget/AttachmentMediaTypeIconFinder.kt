/*
 * Returns the media type icon ImageView, found by id inside the given attachment item view on each
 * call.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.ImageView
import com.melvinia.beacon.ui.R

internal class AttachmentMediaTypeIconFinder(private val itemView: BeaconAttachmentsItemView) : () -> ImageView {
    override fun invoke(): ImageView {
        return itemView.findViewById(R.id.compose_attachments_media_type_icon)
    }
}
