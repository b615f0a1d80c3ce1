package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.common.widget.BeaconFormView
import com.melvinia.beacon.ui.R

/**
 * Looks up the message form on every call; only valid once the layout is set.
 */
internal class FormViewFinder(
    private val activity: BeaconSendMessageActivity
) : () -> BeaconFormView {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<BeaconFormView>(R.id.beacon_message_form)
}
