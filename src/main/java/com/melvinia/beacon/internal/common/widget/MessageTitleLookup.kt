/*
 * Function object returning the title TextView found by id within a BeaconMessageView on each
 * invoke.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.TextView
import com.melvinia.beacon.ui.R

internal class MessageTitleLookup(
    private val messageView: BeaconMessageView
) : () -> TextView {

    override fun invoke(): TextView {
        return messageView.findViewById(R.id.beacon_message_title)
    }
}
