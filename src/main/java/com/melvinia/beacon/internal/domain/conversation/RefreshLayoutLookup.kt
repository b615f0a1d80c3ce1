/*
 * Finds the conversation's DelegatedSwipeRefreshLayout by id in the activity whenever invoked, so
 * the view is looked up fresh on each call.
 */
package com.melvinia.beacon.internal.domain.conversation

import com.melvinia.beacon.internal.common.widget.refreshlayout.DelegatedSwipeRefreshLayout
import com.melvinia.beacon.ui.R

internal class RefreshLayoutLookup(
    private val activity: BeaconConversationActivity
) : () -> DelegatedSwipeRefreshLayout {
    override fun invoke(): DelegatedSwipeRefreshLayout {
        return activity.findViewById(R.id.conversation_refresh_layout)
    }
}
