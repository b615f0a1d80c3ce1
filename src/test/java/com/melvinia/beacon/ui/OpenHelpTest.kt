package com.melvinia.beacon.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.domain.config.BeaconConfigActivity
import com.melvinia.beacon.internal.domain.conversations.BeaconConversationsActivity
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.model.BeaconScreens
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host opens help through BeaconActivity.open; the config screen loads the beacon's config from
 * the help-desk stub and forwards to the screen it selects.
 */
@RunWith(RobolectricTestRunner::class)
class OpenHelpTest {

    private val rootKey = "com.melvinia.beacon.uiSEND_MESSAGE_ACTIVITY_IS_ROOT_KEY"

    /** The SDK's datastore outlives the test: leave no customer signed in for the next one. */
    @After
    fun signOut() {
        Beacon.datastore().email = ""
    }

    /** Opens help from a host activity as the app does and builds the config screen it starts. */
    private fun open(beaconId: String, email: String = "", call: (Activity) -> Unit = { BeaconActivity.open(it) }): BeaconConfigActivity {
        HelpDeskStub.url
        Beacon.Builder().withBeaconId(beaconId).build()
        Beacon.datastore().email = email
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        call(host)
        return Robolectric.buildActivity(BeaconConfigActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /** Idles the main looper until the config screen has started the screen it selected. */
    private fun next(config: BeaconConfigActivity): Intent {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(config).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("the config screen started no screen")
    }

    @Test
    fun withDocsOffTheContactFormOrThePreviousMessagesOpenAsRoot() {
        val cases = listOf(
            // docs off: the contact form and, for customers with nothing unread, the default open it as root
            Triple("MESSAGES_ONLY_BEACON", "", BeaconScreens.CONTACT_FORM_SCREEN to arrayListOf<String>()) to BeaconSendMessageActivity::class.java,
            Triple("MESSAGES_ONLY_BEACON", "", null) to BeaconSendMessageActivity::class.java,
            Triple("MESSAGES_ONLY_BEACON", "new-${UUID.randomUUID()}@example.test", null) to BeaconSendMessageActivity::class.java,
            // a customer with an unread reply gets the previous messages as root
            Triple("MESSAGES_ONLY_BEACON", "unread@messages-only.example", null) to BeaconConversationsActivity::class.java
        )
        for ((given, expected) in cases) {
            val (beaconId, email, screen) = given
            val config = open(beaconId, email) { host ->
                if (screen == null) BeaconActivity.open(host) else BeaconActivity.open(host, screen.first, screen.second)
            }
            val intent = next(config)
            assertEquals(given.toString(), expected.name, intent.component!!.className)
            assertTrue(given.toString(), intent.getBooleanExtra(rootKey, false))
        }
    }

    @Test
    fun aFailedConfigLoadShowsTheErrorViewAndRetryRoutes() {
        val config = open("NO_SUCH_BEACON")
        val retry = config.findViewById<View>(R.id.beacon_message_retry_button)
        until { retry.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, config.findViewById<View>(R.id.beacon_config_error_view).visibility)
        assertEquals(View.GONE, config.findViewById<View>(R.id.beacon_config_loading_view).visibility)
        assertTrue(!config.isFinishing && shadowOf(config).nextStartedActivity == null)

        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        retry.performClick()
        assertEquals(BeaconSuggestionsActivity::class.java.name, next(config).component!!.className)
    }
}
