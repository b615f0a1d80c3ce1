/*
 * Opens an article through BeaconActivity.open against HelpDeskStub and walks the card stack the
 * article screen keeps. The walk covers the article, a related article pushed on top, a link
 * handed out as a view intent, and cards closed until the screen finishes. A second case opens an
 * id HelpDeskStub lacks and expects the screen to finish with BaseBeaconActivity.resultCodeFinish.
 * Each test gets a fresh Koin graph and a rebuilt Beacon in setUp.
 */
package com.melvinia.beacon.internal.domain.article

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.launch
import com.melvinia.beacon.HelpDeskStub.started
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.common.BaseBeaconActivity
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
 * The article screen as BeaconActivity.open(ARTICLE_SCREEN, [id]) reaches it.
 */
@RunWith(RobolectricTestRunner::class)
class ArticleScreenTest {

    @Before
    fun setUp() {
        HelpDeskStub.freshKoin()
        HelpDeskStub.url
        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
    }

    private fun openArticle(id: String): BeaconArticleActivity {
        // open only records an intent on the host. The first launch runs that intent, and the
        // second builds the article screen from what that activity started in turn.
        BeaconActivity.open(Robolectric.buildActivity(Activity::class.java).setup().get(), BeaconScreens.ARTICLE_SCREEN, arrayListOf(id))
        launch<Activity>(started())
        return launch<BeaconArticleActivity>(started()).get()
    }

    /** The card on top of the stack: the last one laid in. */
    private fun BeaconArticleActivity.topCard(): View =
        findViewById<ViewGroup>(R.id.article_card_stack_view).let { it.getChildAt(it.childCount - 1) }

    private fun View.title() = findViewById<TextView>(R.id.article_title).text.toString()

    @Test
    fun showsTheArticleOpensRelatedArticlesOnTopAndOpensLinks() {
        val screen = openArticle("5ad07a1e0428630750926101")
        // Loading is asynchronous, so the test waits for the first card before reading it.
        until { screen.cardAdapter.count == 1 }
        var card = screen.topCard()
        assertEquals("Connecting to the VPN for the first time", card.title())
        // The article body goes into the WebView as data with a base URL, so its HTML can be
        // checked as text.
        val page = shadowOf(card.findViewById<WebView>(R.id.article_view)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("Tap the large <b>Connect</b> button."))
        val container = card.findViewById<ViewGroup>(R.id.article_related_container)
        val related = (0 until container.childCount).map { container.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.related_article_title) != null }
        assertEquals(
            listOf("Choosing a server location", "The VPN will not connect: troubleshooting"),
            related.map { it.findViewById<TextView>(R.id.related_article_title).text.toString() }
        )

        related[0].performClick()
        until { screen.cardAdapter.count == 2 }
        card = screen.topCard()
        assertEquals("Choosing a server location", card.title())

        val web = card.findViewById<WebView>(R.id.article_view)
        // A link the WebView client is asked to handle leaves the screen as an ACTION_VIEW intent
        // carrying that URL.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://help.elmedex.example/article/3-favourites")
        val link = started()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://help.elmedex.example/article/3-favourites", link.dataString)

        // Closing the top card pops it and shows the first article again. Closing the last
        // remaining card finishes the activity.
        card.findViewById<View>(R.id.article_close).performClick()
        until { screen.cardAdapter.count == 1 }
        assertEquals("Connecting to the VPN for the first time", screen.topCard().title())
        screen.topCard().findViewById<View>(R.id.article_close).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun anArticleTheHelpDeskDoesNotHaveClosesTheScreenWithTheNotFoundResult() {
        val screen = openArticle("000000000000000000000000")
        // Nothing is tapped here: the screen finishes by itself once the lookup fails.
        until { screen.isFinishing }
        assertEquals(BaseBeaconActivity.resultCodeFinish, shadowOf(screen).resultCode)
    }
}
