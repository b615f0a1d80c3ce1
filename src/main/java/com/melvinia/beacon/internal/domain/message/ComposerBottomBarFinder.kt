package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.common.widget.BeaconComposerBottomBar
import com.melvinia.beacon.ui.R

/**
 * Looks up the composer bottom bar on every call, so it must run after the layout is set.
 */
internal class ComposerBottomBarFinder(
    private val activity: BeaconSendMessageActivity
) : () -> BeaconComposerBottomBar {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<BeaconComposerBottomBar>(R.id.beacon_send_message_bottom_bar)
}
