package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.ui.R

/**
 * Looks up the loading view on every call; only valid once the layout is set.
 */
internal class LoadingViewFinder(
    private val activity: BeaconSendMessageActivity
) : () -> BeaconLoadingView {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<BeaconLoadingView>(R.id.beacon_message_loading)
}
