/*
 * Drives EndlessScrollListener through a layout manager that reports 20 rows and a last visible
 * position the test sets, and records each page onLoadMore asks for. The single test walks the
 * listener through its states in order: first request, reset, markEndReached, then startLoading.
 * Each assertion therefore depends on the calls before it.
 */
package com.melvinia.beacon.internal.common.recycler

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EndlessScrollListenerTest {

    private val context = RuntimeEnvironment.getApplication()

    /** A list of 20 rows whose last visible row is set by the test. */
    private val layoutManager = object : LinearLayoutManager(context) {
        var lastVisible = 0

        override fun getItemCount() = 20

        override fun findLastVisibleItemPosition() = lastVisible
    }

    private val pagesAskedFor = mutableListOf<Int>()

    private val listener = object : EndlessScrollListener(layoutManager) {
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            pagesAskedFor.add(page)
        }
    }

    private val list = RecyclerView(context)

    private fun scrollTo(position: Int) {
        layoutManager.lastVisible = position
        // dx 0 and dy 10 is a small downward scroll, after which the listener reads lastVisible
        // from the layout manager.
        listener.onScrolled(list, 0, 10)
    }

    @Test
    fun asksForTheNextPageOnlyAtTheEndAndOnlyOnce() {
        // Row 18 of 0..19 is not the last, so nothing is asked for. Row 19 asks for page 2, and a
        // repeat at 19 asks for nothing more.
        scrollTo(18)
        scrollTo(19)
        scrollTo(19)
        assertEquals(listOf(2), pagesAskedFor)

        // After reset the next request goes through, and its page number keeps counting up, to 3.
        listener.reset()
        scrollTo(19)
        assertEquals(listOf(2, 3), pagesAskedFor)

        listener.reset()
        // With the end marked, even the last row asks for nothing.
        listener.markEndReached()
        scrollTo(19)
        assertEquals(listOf(2, 3), pagesAskedFor)

        // startLoading restarts the numbering, so the next request is for page 2 again.
        listener.startLoading()
        scrollTo(19)
        assertEquals(listOf(2, 3, 2), pagesAskedFor)
    }
}
