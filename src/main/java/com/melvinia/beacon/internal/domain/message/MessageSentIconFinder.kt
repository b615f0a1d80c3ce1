package com.melvinia.beacon.internal.domain.message

import android.widget.ImageView
import com.melvinia.beacon.ui.R

/**
 * Looks up the sent-confirmation icon on every call, after the layout is set.
 */
internal class MessageSentIconFinder(
    private val activity: BeaconSendMessageActivity
) : () -> ImageView {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<ImageView>(R.id.beacon_message_sent_icon)
}
