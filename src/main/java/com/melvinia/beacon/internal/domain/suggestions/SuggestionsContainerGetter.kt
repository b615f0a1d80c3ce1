package com.melvinia.beacon.internal.domain.suggestions

import android.widget.LinearLayout
import com.melvinia.beacon.ui.R

internal class SuggestionsContainerGetter(
    private val activity: BeaconSuggestionsActivity
) : () -> LinearLayout {
    /**
     * The type argument is inferred from the declared LinearLayout return type.
     */
    override operator fun invoke(): LinearLayout =
        activity.findViewById(R.id.beacon_suggestions_container)
}
