package com.melvinia.beacon.internal.common.recycler

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled to its last item. Pages count from 1, which
 * the screen loads itself, so the first page asked for is 2. Once it has asked, it asks again only
 * after [reset]; after [markEndReached] it asks no more until [startLoading].
 */
abstract class EndlessScrollListener(
    private val layoutManager: LinearLayoutManager
) : RecyclerView.OnScrollListener() {

    private var currentPage = FIRST_PAGE
    private var loading = false
    private var endReached = false

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemsCount = layoutManager.itemCount
        if (loading || endReached || totalItemsCount == 0) return

        if (layoutManager.findLastVisibleItemPosition() == totalItemsCount - 1) {
            loading = true
            currentPage++
            onLoadMore(currentPage, totalItemsCount, recyclerView)
        }
    }

    /**
     * Paging starts over from the first page, as for a new query or a reload.
     */
    fun startLoading() {
        currentPage = FIRST_PAGE
        loading = false
        endReached = false
    }

    /**
     * The page asked for has arrived or failed: scrolling to the end may ask again.
     */
    fun reset() {
        loading = false
    }

    /**
     * There are no more pages.
     */
    fun markEndReached() {
        endReached = true
    }

    private companion object {
        const val FIRST_PAGE = 1
    }
}
