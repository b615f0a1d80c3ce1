package com.melvinia.beacon.internal.domain.message

import android.widget.TextView
import com.melvinia.beacon.ui.R

/**
 * Looks up the sent-confirmation title on every call, after the layout is set.
 */
internal class MessageSentTitleFinder(
    private val activity: BeaconSendMessageActivity
) : () -> TextView {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<TextView>(R.id.beacon_message_sent_title)
}
