/*
 * Supplies the conversation activity's data RecyclerView on demand, looking it up by id each time
 * it is invoked.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.support.v7.widget.RecyclerView
import com.melvinia.beacon.ui.R

internal class DataRecyclerViewLookup(
    private val activity: BeaconConversationActivity
) : () -> RecyclerView {
    override fun invoke(): RecyclerView {
        return activity.findViewById(R.id.beacon_data_recycler_view)
    }
}
