/*
 * Retry callback for the search error view that reruns the current query through triggerSearch.
 */
package com.melvinia.beacon.internal.domain.search

internal class SearchRetryAction(
    private val activity: BeaconSearchActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.triggerSearch()
    }
}
