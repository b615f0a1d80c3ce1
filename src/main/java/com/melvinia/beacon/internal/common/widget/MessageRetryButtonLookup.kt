/*
 * Function object returning the retry Button found by id inside a BeaconMessageView, searched
 * again per invoke.
 */
package com.melvinia.beacon.internal.common.widget

import android.widget.Button
import com.melvinia.beacon.ui.R

internal class MessageRetryButtonLookup(
    private val messageView: BeaconMessageView
) : () -> Button {

    override fun invoke(): Button {
        return messageView.findViewById(R.id.beacon_message_retry_button)
    }
}
