/*
 * Forwards each non-null state from the search view model to the screen's renderState and drops
 * null values.
 */
package com.melvinia.beacon.internal.domain.search

import android.arch.lifecycle.Observer
import com.melvinia.beacon.internal.store.ViewState

internal class SearchStateObserver(
    private val activity: BeaconSearchActivity
) : Observer<ViewState> {
    override fun onChanged(viewState: ViewState?) {
        viewState?.let { activity.renderState(it) }
    }
}
