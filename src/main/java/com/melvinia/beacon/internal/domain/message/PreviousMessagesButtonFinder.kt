package com.melvinia.beacon.internal.domain.message

import android.widget.Button
import com.melvinia.beacon.ui.R

/**
 * Looks up the previous-messages button on every call; only valid once the layout is set.
 */
internal class PreviousMessagesButtonFinder(
    private val activity: BeaconSendMessageActivity
) : () -> Button {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<Button>(R.id.message_action_sent_previous_messages)
}
