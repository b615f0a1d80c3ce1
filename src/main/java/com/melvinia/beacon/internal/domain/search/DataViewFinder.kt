/*
 * Finds the search screen's data view by id; as a lazy initializer it runs once, on first access
 * after the layout is set.
 */
package com.melvinia.beacon.internal.domain.search

import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.ui.R

internal class DataViewFinder(
    private val activity: BeaconSearchActivity
) : Function0<BeaconDataView> {
    override fun invoke(): BeaconDataView {
        return activity.findViewById(R.id.beacon_data_view)
    }
}
