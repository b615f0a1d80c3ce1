package com.melvinia.beacon.internal.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens links that lead out of the help centre, in a new task of the customer's browser. The
 * intent carries the custom-tab extras, so a browser that supports custom tabs shows it as one with
 * its toolbar in the beacon's primary colour.
 */
internal class ExternalLinkOpener(
    private val context: Context,
    private val colours: BeaconColours
) {

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            .putExtra(EXTRA_SESSION, null as Bundle?)
            .putExtra(EXTRA_TOOLBAR_COLOR, colours.primaryColor)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    private companion object {
        const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
        const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
    }
}
