package com.melvinia.beacon.internal.domain.message

import android.support.design.widget.AppBarLayout
import com.melvinia.beacon.ui.R

/**
 * Looks up the app bar on every call, so call it after the layout is set.
 */
internal class AppBarLayoutFinder(
    private val activity: BeaconSendMessageActivity
) : () -> AppBarLayout {

    // Platform return type: a missing view comes back as null instead of failing here
    override fun invoke() = activity.findViewById<AppBarLayout>(R.id.appbar_layout)
}
