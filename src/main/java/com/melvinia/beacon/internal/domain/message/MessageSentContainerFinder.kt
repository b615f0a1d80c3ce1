package com.melvinia.beacon.internal.domain.message

import android.view.View
import com.melvinia.beacon.ui.R

/**
 * Looks up the sent-confirmation container on every call, after the layout is set.
 */
internal class MessageSentContainerFinder(
    private val activity: BeaconSendMessageActivity
) : () -> View {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<View>(R.id.beacon_message_sent_container)
}
