package com.melvinia.beacon.internal.domain.search

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.melvinia.beacon.internal.common.recycler.EndlessScrollListener
import com.melvinia.beacon.internal.store.SearchAction

/**
 * Asks the view model for the next page of the current query.
 */
internal class SearchScrollListener(
    private val activity: BeaconSearchActivity,
    layoutManager: LinearLayoutManager
) : EndlessScrollListener(layoutManager) {
    /**
     * Pages asked for that failed. The base listener counts a page as asked once it asks, so the
     * next ask is held back by one page per failure, which asks for the failed page again.
     */
    var failedPages = 0

    override fun onLoadMore(
        page: Int,
        totalItemsCount: Int,
        view: RecyclerView
    ) {
        // The query is read when the scroll happens, so the page matches the latest submitted
        // search.
        activity.viewModel
            .dispatch(
                SearchAction.LoadMoreAction(activity.searchQuery, page - failedPages)
            )
    }
}
