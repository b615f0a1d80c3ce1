package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.common.widget.BeaconMessageView
import com.melvinia.beacon.ui.R

/**
 * Looks up the error message view on every call, so call it after the layout is set.
 */
internal class MessageErrorViewFinder(
    private val activity: BeaconSendMessageActivity
) : () -> BeaconMessageView {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<BeaconMessageView>(R.id.beacon_message_error_view)
}
