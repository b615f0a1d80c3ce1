package com.melvinia.beacon.internal.domain.suggestions

import android.widget.TextView
import com.melvinia.beacon.ui.R

internal class PreviousMessagesViewGetter(
    private val activity: BeaconSuggestionsActivity
) : () -> TextView {
    /**
     * Looks the view up on every call rather than caching it.
     */
    override operator fun invoke(): TextView =
        activity.findViewById<TextView>(R.id.suggestion_previous_messages)
}
