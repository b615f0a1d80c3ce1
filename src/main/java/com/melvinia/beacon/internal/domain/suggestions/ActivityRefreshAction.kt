package com.melvinia.beacon.internal.domain.suggestions

internal class ActivityRefreshAction(
    private val activity: BeaconSuggestionsActivity
) : () -> Unit {
    override operator fun invoke() {
        // Reloads the suggestions.
        activity.fetchSuggestions()
    }
}
