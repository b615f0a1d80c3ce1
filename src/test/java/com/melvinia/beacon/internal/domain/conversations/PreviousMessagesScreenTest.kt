/*
 * Opens the previous-messages screen the way the suggestions and sent-message screens do, for a
 * customer whose email the datastore lacks. One test has the screen reject a malformed email and
 * accept a real one. It then pages through seven conversations, newest first, and checks that the
 * email was saved. The other forces the list to fail with an unknown beacon id, then recovers
 * through retry to the empty-state title.
 */
package com.melvinia.beacon.internal.domain.conversations

import android.app.Activity
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.common.widget.BeaconEmailPromptView
import com.melvinia.beacon.ui.R
import java.util.UUID
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Previous messages, opened by the launcher the suggestions and sent-message screens use, for a
 * customer the SDK does not know yet.
 */
@RunWith(RobolectricTestRunner::class)
class PreviousMessagesScreenTest {

    @Test
    fun asksForTheEmailThenPagesThroughThatCustomersConversations() {
        val email = "b6-${UUID.randomUUID()}@elmedex.example"
        val subjects = (1..7).map { "Question $it" }
        subjects.forEach {
            val json = """{"subject":"$it","message":"About $it","customFields":[{"id":2,"value":"1"}]}"""
            HelpDeskStub.call(email, "POST", "conversations", RequestBody.create(MediaType.parse("application/json"), json))
        }
        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        // A blank email makes the screen ask for one before it lists anything.
        Beacon.datastore().email = ""

        val screen = openPreviousMessages()
        val prompt = screen.findViewById<BeaconEmailPromptView>(R.id.beacon_email_prompt)
        val field = prompt.findViewById<EditText>(R.id.email_prompt_email)
        val save = prompt.findViewById<android.view.View>(R.id.save_email_button)
        until { prompt.isShown }

        field.setText("b6-at-nowhere")
        save.performClick()
        val layout = prompt.findViewById<TextInputLayout>(R.id.email_prompt_layout)
        // The error shows while the prompt stays up, so nothing is listed for the malformed
        // address.
        until { layout.error == screen.getString(R.string.hs_beacon_invalid_email) }
        assertTrue(prompt.isShown)

        field.setText(email)
        save.performClick()
        val rows = screen.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
        val adapter = rows.adapter as ConversationsAdapter
        // Five conversations come first, and scrolling down fetches the remaining two.
        until { adapter.getItems().size == 5 }
        until { rows.scrollBy(0, 1000); adapter.getItems().size == 7 }
        // Newest first: Question 7 is at the top and Question 1 is last.
        assertEquals(subjects.reversed(), adapter.getItems().map { it.subject })
        // The accepted email is stored in the datastore for later screens.
        assertEquals(email, Beacon.datastore().email)
    }

    @Test
    fun offersARetryWhenTheListFailsAndTellsWhenThereAreNoConversations() {
        Beacon.Builder().withBeaconId("NO_SUCH_BEACON").build()
        // A fresh address has no conversations, so once the retry succeeds the list is empty.
        Beacon.datastore().email = "b6-none-${UUID.randomUUID()}@elmedex.example"

        val screen = openPreviousMessages()
        val retry = screen.findViewById<android.view.View>(R.id.beacon_message_retry_button)
        until { retry.isShown }

        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        retry.performClick()
        val title = screen.findViewById<TextView>(R.id.beacon_message_title)
        until { title.isShown }
        assertEquals(screen.getString(R.string.hs_beacon_empty_conversations_title), title.text.toString())
    }
}

/**
 * The previous-messages screen, started from a host activity as the suggestions and send-message
 * screens start it.
 */
internal fun openPreviousMessages(): BeaconConversationsActivity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    BeaconConversationsActivity.start(host)
    // The host only records the started intent, and the screen is built from that intent by hand.
    return Robolectric.buildActivity(BeaconConversationsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
}
