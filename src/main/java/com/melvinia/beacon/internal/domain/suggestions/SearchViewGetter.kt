package com.melvinia.beacon.internal.domain.suggestions

import android.widget.EditText
import com.melvinia.beacon.ui.R

internal class SearchViewGetter(
    private val activity: BeaconSuggestionsActivity
) : () -> EditText {
    /**
     * Resolved fresh on every call rather than cached at construction.
     */
    override operator fun invoke(): EditText =
        activity.findViewById<EditText>(R.id.search_view)
}
