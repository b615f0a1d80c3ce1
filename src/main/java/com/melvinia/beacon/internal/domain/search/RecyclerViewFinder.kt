/*
 * Finds the search screen's results list by id, once, as a lazy initializer for that screen.
 */
package com.melvinia.beacon.internal.domain.search

import android.support.v7.widget.RecyclerView
import com.melvinia.beacon.ui.R

internal class RecyclerViewFinder(
    private val activity: BeaconSearchActivity
) : Function0<RecyclerView> {
    override fun invoke(): RecyclerView {
        return activity.findViewById(R.id.beacon_data_recycler_view)
    }
}
