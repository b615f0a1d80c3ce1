package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.common.widget.BeaconAgentsView
import com.melvinia.beacon.ui.R

/**
 * Looks up the agents view on every call; only valid once the layout is set.
 */
internal class AgentsViewFinder(
    private val activity: BeaconSendMessageActivity
) : () -> BeaconAgentsView {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<BeaconAgentsView>(R.id.beacon_messages_agents)
}
