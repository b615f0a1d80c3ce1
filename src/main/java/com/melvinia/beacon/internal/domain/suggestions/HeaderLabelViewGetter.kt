package com.melvinia.beacon.internal.domain.suggestions

import android.widget.TextView
import com.melvinia.beacon.ui.R

internal class HeaderLabelViewGetter(
    private val activity: BeaconSuggestionsActivity
) : () -> TextView {
    /**
     * Uses the same view id as HeaderLabelTextGetter, resolved per call.
     */
    override operator fun invoke(): TextView =
        activity.findViewById<TextView>(R.id.suggestion_header_label)
}
