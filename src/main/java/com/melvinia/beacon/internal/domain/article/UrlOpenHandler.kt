/*
 * Adapts the activity's openUrl into a (String) -> Unit callback taking the URL to open.
 */
package com.melvinia.beacon.internal.domain.article

internal class UrlOpenHandler(private val activity: BeaconArticleActivity) : (String) -> Unit {
    override fun invoke(url: String) {
        openUrl(url = url)
    }

    fun openUrl(url: String) {
        activity.openUrl(url)
    }
}
