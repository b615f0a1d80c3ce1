/*
 * Opens the suggestions screen as a host would, then checks what it lists and where each of its
 * controls leads. openSuggestions calls HelpDeskStub.freshKoin, builds the SDK and blanks the
 * email, then follows open through the config activity, which must be finishing once it hands
 * over. Each click is checked by the intent it starts, as read back through started(). The failure
 * test reloads by cycling the activity's lifecycle while the datastore points at a failing beacon
 * id, then retries after restoring it.
 */
package com.melvinia.beacon.internal.domain.suggestions

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.launch
import com.melvinia.beacon.HelpDeskStub.started
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The screen the help centre opens on when docs are on.
 */
@RunWith(RobolectricTestRunner::class)
class SuggestionsScreenTest {

    /** BeaconActivity.open as the host calls it, followed to the screen the config screen starts. */
    private fun openSuggestions(): ActivityController<BeaconSuggestionsActivity> {
        HelpDeskStub.freshKoin()
        HelpDeskStub.url
        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        // An empty email means no signed-in customer, which the checks on the previous-messages
        // button rely on.
        Beacon.datastore().setEmail("")
        BeaconActivity.open(Robolectric.buildActivity(Activity::class.java).setup().get())
        val config = launch<Activity>(started()).get()
        // By the time the suggestions screen is launched, the config activity must already be
        // finishing.
        return launch<BeaconSuggestionsActivity>(started()).also { assertTrue(config.isFinishing) }
    }

    @Test
    fun showsPopularArticlesAndLinksAndItsButtonsOpenTheirScreens() {
        val screen = openSuggestions().get()
        val rows = screen.findViewById<LinearLayout>(R.id.beacon_suggestions_container)
        // Rows are added only after the suggestions load, so the test waits for at least one.
        until { rows.childCount > 0 }
        // Article titles and link labels come in one list, read from each row's label view in
        // order.
        assertEquals(
            listOf(
                "Connecting to the VPN for the first time", "Streaming services and DNS settings",
                "The VPN will not connect: troubleshooting", "Service status", "Plans and pricing"
            ),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.suggestion_item_label).text.toString() }
        )
        // Signed out: the contact form is offered, previous messages are not.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.suggestion_get_in_touch).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.suggestion_previous_messages).visibility)

        val search = screen.findViewById<EditText>(R.id.search_view)
        search.setText("vpn")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The search key hands off to the search screen, whose intent carries the typed term.
        val searchIntent = started()
        assertEquals(BeaconSearchActivity::class.java.name, searchIntent.component!!.className)
        assertEquals("vpn", searchIntent.getStringExtra(BeaconSearchActivity.SEARCH_TERM))

        // Row 0 is an article; clicking it starts the article screen with that article's id.
        rows.getChildAt(0).performClick()
        val article = started()
        assertEquals(BeaconArticleActivity::class.java.name, article.component!!.className)
        assertEquals("5ad07a1e0428630750926101", article.getStringExtra(BeaconArticleActivity.EXTRA_ARTICLE_ID))

        // Row 3 is a link, so its click starts an ACTION_VIEW intent for its URL rather than an
        // SDK screen.
        rows.getChildAt(3).performClick()
        val link = started()
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://status.elmedex.example/", link.dataString)

        // The previous-messages button is GONE, but performClick still calls its listener, so its
        // target can be checked.
        screen.findViewById<View>(R.id.suggestion_previous_messages).performClick()
        assertEquals(BeaconConversationsActivity::class.java.name, started().component!!.className)

        screen.findViewById<View>(R.id.suggestion_get_in_touch).performClick()
        assertEquals(BeaconSendMessageActivity::class.java.name, started().component!!.className)
        // Getting in touch starts the contact form and also finishes this screen.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aFailedLoadOffersARetryThatShowsTheSuggestions() {
        val controller = openSuggestions()
        val screen = controller.get()
        val content = screen.findViewById<View>(R.id.beacon_suggestions_content_container)
        // The first load must show the content before the failure is set up.
        until { content.isShown }

        // Back on the screen, the help desk fails the new load.
        Beacon.datastore().setBeaconId("NO_SUCH_BEACON")
        // The full pause-to-resume cycle on the same controller is what triggers the new load; no
        // new activity is built.
        controller.pause().stop().restart().start().resume()
        val retry = screen.findViewById<View>(R.id.beacon_suggestions_message_view).findViewById<View>(R.id.beacon_message_retry_button)
        until { retry.isShown }
        // While the error and retry show, the content container is hidden.
        assertFalse(content.isShown)

        Beacon.datastore().setBeaconId("YOUR_BEACON_ID")
        retry.performClick()
        until { content.isShown }
        // Five rows, the same count the first test lists, show the retry loaded the full set.
        assertEquals(5, screen.findViewById<LinearLayout>(R.id.beacon_suggestions_container).childCount)
    }
}
