/*
 * Finds the search screen's contact button by id; as a lazy initializer it runs once, after the
 * layout is set.
 */
package com.melvinia.beacon.internal.domain.search

import android.support.design.widget.FloatingActionButton
import com.melvinia.beacon.ui.R

internal class MessageFabFinder(
    private val activity: BeaconSearchActivity
) : Function0<FloatingActionButton> {
    override fun invoke(): FloatingActionButton {
        return activity.findViewById(R.id.get_in_touch)
    }
}
