package com.melvinia.beacon.internal.domain.message

import android.support.design.widget.CollapsingToolbarLayout
import com.melvinia.beacon.ui.R

/**
 * Looks up the collapsing toolbar on every call, so it must run after the layout is set.
 */
internal class CollapsingToolbarFinder(
    private val activity: BeaconSendMessageActivity
) : () -> CollapsingToolbarLayout {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
}
