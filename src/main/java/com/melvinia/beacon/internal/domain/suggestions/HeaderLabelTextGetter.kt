package com.melvinia.beacon.internal.domain.suggestions

import android.widget.TextView
import com.melvinia.beacon.ui.R

internal class HeaderLabelTextGetter(
    private val activity: BeaconSuggestionsActivity
) : () -> TextView {
    /**
     * Shares suggestion_header_label with HeaderLabelViewGetter and looks it up each call.
     */
    override operator fun invoke(): TextView =
        activity.findViewById<TextView>(R.id.suggestion_header_label)
}
