/*
 * Function object that finds the image view inside a BeaconMessageView by id, searching again on
 * every invoke.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.ImageView
import com.melvinia.beacon.ui.R

internal class MessageImageLookup(
    private val messageView: BeaconMessageView
) : () -> ImageView {

    override fun invoke(): ImageView {
        return messageView.findViewById<ImageView>(R.id.beacon_message_image)
    }
}
