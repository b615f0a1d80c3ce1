/*
 * Finds the search field by id; as a lazy initializer it runs once, on first access after the
 * layout is set.
 */
package com.melvinia.beacon.internal.domain.search

import com.melvinia.beacon.internal.common.widget.ClearableEditText
import com.melvinia.beacon.ui.R

internal class SearchViewFinder(
    private val activity: BeaconSearchActivity
) : Function0<ClearableEditText> {
    override fun invoke(): ClearableEditText {
        return activity.findViewById(R.id.search_view)
    }
}
