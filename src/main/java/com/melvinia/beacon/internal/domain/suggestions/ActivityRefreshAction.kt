package com.melvinia.beacon.internal.domain.suggestions

internal class ActivityRefreshAction(
    private val activity: BeaconSuggestionsActivity
) : () -> Unit {
    override operator fun invoke() {
        // Passes the activity as both receiver and argument to reload suggestions.
        activity.loadSuggestionsFor(activity)
    }
}
