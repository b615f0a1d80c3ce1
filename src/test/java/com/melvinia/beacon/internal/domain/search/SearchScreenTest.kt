/*
 * Checks the search screen as it is reached from BeaconActivity.open with a query argument,
 * reading results from the RecyclerView inside its BeaconDataView. Paging is driven by scrolling
 * to the last row until the adapter holds all six expected titles. Failures come from pointing the
 * datastore's beacon id at NO_SUCH_BEACON and back, either directly or from a view-state observer.
 * That lets the error, retry and failed-page paths run against the same help-desk stub.
 */
package com.melvinia.beacon.internal.domain.search

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.launch
import com.melvinia.beacon.HelpDeskStub.started
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.common.widget.BeaconDataView
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.store.SearchState
import com.melvinia.beacon.internal.store.ViewState
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The search screen as BeaconActivity.open(SEARCH_SCREEN, [query]) reaches it.
 */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    /**
     * The six titles expected for the query vpn, in the order the adapter must hold them across
     * all pages.
     */
    private val vpnArticles = listOf(
        "Connecting to the VPN for the first time", "UDP or TCP: which protocol to use",
        "Connect automatically when the app starts", "The VPN will not connect: troubleshooting",
        "Streaming services and DNS settings", "Checking that your connection is protected"
    )

    @Before
    fun setUp() {
        // Only the access to HelpDeskStub.url matters here; the SDK is then built with the beacon
        // id the searches run against.
        HelpDeskStub.url
        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
    }

    private fun openSearch(query: String): BeaconSearchActivity {
        // The query goes in as the single entry of the open call's string list, and a set-up
        // Activity acts as the host.
        BeaconActivity.open(Robolectric.buildActivity(Activity::class.java).setup().get(), BeaconScreens.SEARCH_SCREEN, arrayListOf(query))
        // The first started intent is launched under the plain Activity type; the intent that one
        // starts is then launched as the search screen.
        launch<Activity>(started())
        return launch<BeaconSearchActivity>(started()).get()
    }

    private fun BeaconSearchActivity.list() = findViewById<BeaconDataView>(R.id.beacon_data_view).recyclerView

    /**
     * Titles come from the adapter's items, not from bound rows, so rows not yet on screen still
     * count.
     */
    private fun BeaconSearchActivity.titles() = (list().adapter as SearchResultsAdapter).getItems().map { it.name }

    /** The user keeps scrolling to the last row, where the list asks for the next page. */
    private fun scrollUntil(list: RecyclerView, check: () -> Boolean) = until {
        // Each check scrolls to itemCount - 1 again, so the target moves with every page that
        // arrives; the adapter must already be set.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        check()
    }

    /**
     * Walks the view tree depth first and matches only TextViews that are shown, so text inside a
     * hidden view does not count.
     */
    private fun shows(view: View, text: String): Boolean = when (view) {
        is TextView -> view.isShown && view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(view.getChildAt(it), text) }
        else -> false
    }

    @Test
    fun searchFromOpenShowsTheResultsPageByPageAndOpensOne() {
        val screen = openSearch("vpn")
        assertEquals("vpn", screen.findViewById<EditText>(R.id.search_view).text.toString())
        // Waits through as many pages as it takes for all six titles to be present.
        scrollUntil(screen.list()) { screen.titles().size == 6 }
        assertEquals(vpnArticles, screen.titles())

        // Position 1 must already have a bound view holder; clicking it starts the article screen
        // with that article's id.
        screen.list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val article = started()
        assertEquals(BeaconArticleActivity::class.java.name, article.component!!.className)
        assertEquals("5ad07d900428630750926138", article.getStringExtra(BeaconArticleActivity.EXTRA_ARTICLE_ID))
    }

    @Test
    fun noResultsAndFailuresAreShownAndAFailedSearchOrPageIsAskedAgain() {
        val screen = openSearch("zzz")
        val data = screen.findViewById<BeaconDataView>(R.id.beacon_data_view)
        // The empty-result message is matched by text anywhere in the data view, and the
        // get-in-touch button must be shown with it.
        until { shows(data, "No articles match your search. Try other words, or send us a message.") }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.get_in_touch).visibility)

        // The help desk fails the search: an error with a retry, which then finds the articles.
        Beacon.datastore().setBeaconId("NO_SUCH_BEACON")
        val search = screen.findViewById<EditText>(R.id.search_view)
        search.setText("vpn")
        // Setting the text and firing the search IME action runs a new search, the same path the
        // keyboard's search key takes.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The retry button lives in the data view's message view, which is shown once the search
        // fails.
        val retry = data.messageView.findViewById<View>(R.id.beacon_message_retry_button)
        until { retry.isShown }
        // The beacon id is restored before retrying, so the retry itself succeeds.
        Beacon.datastore().setBeaconId("YOUR_BEACON_ID")

        // Once the first page is shown the help desk fails the next one, then answers again; the
        // page that failed is the one asked for next.
        val states = mutableListOf<ViewState?>()
        // observeForever needs no lifecycle owner; each state it receives is recorded and can flip
        // the beacon id for the next request.
        screen.viewModel.viewState().observeForever { state ->
            states.add(state)
            // After any loaded page the next request fails, and after any error the next one
            // succeeds, so every failed page is followed by a working one.
            if (state is SearchState.SearchResultsLoaded) Beacon.datastore().setBeaconId("NO_SUCH_BEACON")
            if (state is ViewState.ErrorState) Beacon.datastore().setBeaconId("YOUR_BEACON_ID")
        }
        retry.performClick()
        // Reaching all six titles in order means the failed page was asked for again, not skipped.
        scrollUntil(screen.list()) { screen.titles().size == 6 }
        assertEquals(vpnArticles, screen.titles())
        // The recorded states prove a failure really happened on the way.
        assertTrue(states.any { it is ViewState.ErrorState })
    }
}
