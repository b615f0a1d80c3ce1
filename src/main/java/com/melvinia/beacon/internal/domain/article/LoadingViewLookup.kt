/*
 * Looks up the activity's loading view by id on every call; the cast fails if the layout lacks it.
 */
package com.melvinia.beacon.internal.domain.article

import com.melvinia.beacon.internal.common.widget.BeaconLoadingView
import com.melvinia.beacon.ui.R

internal class LoadingViewLookup(private val activity: BeaconArticleActivity) : () -> BeaconLoadingView {
    override fun invoke(): BeaconLoadingView {
        return activity.findViewById(R.id.article_loading_view) as BeaconLoadingView
    }
}
