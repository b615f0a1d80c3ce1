/*
 * Gathers the agents view's five avatar views into a new list on every call.
 */
package com.melvinia.beacon.internal.common.widget

import com.melvinia.beacon.ui.R

internal class AgentAvatarsLookup(private val view:BeaconAgentsView) : () -> List<BeaconAvatarView> {
    /**
     * The list order is three, two, four, one, five, and a null lookup makes its cast throw.
     */
    override fun invoke():List<BeaconAvatarView> =
        listOf<BeaconAvatarView>(
            (view.findCachedViewById(R.id.beaconAvatarThree)) as BeaconAvatarView,
            (view.findCachedViewById(R.id.beaconAvatarTwo)) as BeaconAvatarView,
            (view.findCachedViewById(R.id.beaconAvatarFour)) as BeaconAvatarView,
            (view.findCachedViewById(R.id.beaconAvatarOne)) as BeaconAvatarView,
            (view.findCachedViewById(R.id.beaconAvatarFive)) as BeaconAvatarView
        )
}
