/*
 * Creates conversations on HelpDeskStub for a fresh customer email and reads them back in
 * BeaconConversationActivity, opened the way the program opens it. The first test checks that
 * threads load five at a time, with the rest fetched on scrolling up. It also checks that a
 * thread's attachment is handed to a viewer as a URI whose bytes match the upload. The other tests
 * cover a short file name and threads surviving a recreated screen. openFirstConversation, shared
 * with the reply tests, sets the customer email and opens the first row of the previous-messages
 * list.
 */
package com.melvinia.beacon.internal.domain.conversation

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.LinearLayout
import androidx.test.platform.app.InstrumentationRegistry
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.domain.conversations.openPreviousMessages
import com.melvinia.beacon.ui.R
import java.util.UUID
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A conversation opened from the previous-messages list: its threads, a page at a time, and an
 * attachment of a thread downloaded and handed to a viewer.
 */
@RunWith(RobolectricTestRunner::class)
class ReadConversationScreenTest {

    private val json = MediaType.parse("application/json")

    @Test
    fun showsAllThreadsPageByPageAndOpensTheirAttachment() {
        // A random address gives each run its own customer, so only this test's conversations are
        // listed.
        val email = "b7-${UUID.randomUUID()}@elmedex.example"
        val log = "connect failed at 02:10".toByteArray()
        val upload = HelpDeskStub.call(email, "POST", "attachments", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "log.txt", RequestBody.create(MediaType.parse("text/plain"), log)).build())
        // The conversation itself is Thread 1, and each reply below adds one more thread, for six
        // in all.
        val id = HelpDeskStub.call(email, "POST", "conversations", RequestBody.create(json,
            """{"subject":"Slow at night","message":"Thread 1","customFields":[{"id":2,"value":"1"}]}"""))
        (2..6).forEach {
            // Only Thread 6 carries the uploaded file, so exactly one thread has an attachment.
            val tags = if (it == 6) "[$upload]" else "[]"
            HelpDeskStub.call(email, "POST", "conversations/$id/reply", RequestBody.create(json, """{"message":"Thread $it","tags":$tags}"""))
        }
        val screen = openFirstConversation(email)

        val threads = screen.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
        val adapter = threads.adapter as ConversationThreadAdapter
        // Five threads arrive first. Scrolling up by 1000 pixels is then repeated until the
        // remaining thread is fetched.
        until { adapter.getItems().size == 5 }
        until { threads.scrollBy(0, -1000); adapter.getItems().size == 6 }
        // The threads are compared as sets because the test does not pin their display order.
        assertEquals((1..6).map { "Thread $it" }.toSet(), adapter.getItems().map { it.body }.toSet())

        val withFile = adapter.getItems().indexOfFirst { it.attachments.isNotEmpty() }
        threads.scrollToPosition(withFile)
        // The row has to be laid out before its attachment views exist to be clicked.
        until { threads.findViewHolderForAdapterPosition(withFile) != null }
        threads.findViewHolderForAdapterPosition(withFile)!!.itemView
            .findViewById<LinearLayout>(R.id.conversation_attachments).getChildAt(0).performClick()
        // The file is fetched before the viewer starts, so the test waits for the ACTION_VIEW
        // intent.
        until { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val viewer = shadowOf(screen).nextStartedActivity
        // The content URI handed to the viewer resolves to exactly the bytes that were uploaded.
        assertEquals(log.toList(), screen.contentResolver.openInputStream(viewer.data!!)!!.readBytes().toList())
    }

    @Test
    fun anAttachmentWithAShortNameOpens() {
        val email = "b7-${UUID.randomUUID()}@elmedex.example"
        // The base name "ab" has only two characters; the test expects such a file to open all the
        // same.
        val upload = HelpDeskStub.call(email, "POST", "attachments", MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "ab.txt", RequestBody.create(MediaType.parse("text/plain"), "short")).build())
        val id = HelpDeskStub.call(email, "POST", "conversations", RequestBody.create(json,
            """{"subject":"Short","message":"Thread 1","customFields":[{"id":2,"value":"1"}]}"""))
        HelpDeskStub.call(email, "POST", "conversations/$id/reply", RequestBody.create(json, """{"message":"File","tags":[$upload]}"""))
        val screen = openFirstConversation(email)

        val threads = screen.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
        until { threads.findViewHolderForAdapterPosition(0) != null }
        threads.findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<LinearLayout>(R.id.conversation_attachments).getChildAt(0).performClick()
        until { shadowOf(screen).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val viewer = shadowOf(screen).nextStartedActivity
        assertEquals("short", screen.contentResolver.openInputStream(viewer.data!!)!!.reader().readText())
    }

    @Test
    fun threadsShownAreKeptWhenTheScreenIsRecreated() {
        val email = "b7-${UUID.randomUUID()}@elmedex.example"
        HelpDeskStub.call(email, "POST", "conversations", RequestBody.create(json,
            """{"subject":"Kept","message":"Thread 1","customFields":[{"id":2,"value":"1"}]}"""))
        val screen = openFirstConversation(email)
        fun BeaconConversationActivity.threads() =
            (findViewById<RecyclerView>(R.id.beacon_data_recycler_view).adapter as ConversationThreadAdapter).getItems()
        until { screen.threads().size == 1 }

        val saved = Bundle()
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved)
        // The screen is rebuilt from the same intent and the saved bundle, then checked at once
        // with no wait. The threads must therefore already be in the list when setup returns.
        val again = Robolectric.buildActivity(BeaconConversationActivity::class.java, screen.intent).setup(saved).get()
        assertEquals(listOf("Thread 1"), again.threads().map { it.body })
    }
}

/**
 * The newest conversation of this customer, opened as the program does: previous messages, then
 * its row.
 */
internal fun openFirstConversation(email: String): BeaconConversationActivity {
    Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
    HelpDeskStub.freshFileProvider()
    // Setting the email lets the list load at once; PreviousMessagesScreenTest shows that a blank
    // email brings up the email prompt instead.
    Beacon.datastore().email = email

    val list = openPreviousMessages()
    val rows = list.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)
    until { rows.findViewHolderForAdapterPosition(0) != null }
    // Row 0 is the newest conversation, since the list shows newest first. Tapping it starts the
    // conversation screen for a result.
    rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    // Robolectric only records the started intent, so the conversation activity is built from it
    // by hand.
    return Robolectric.buildActivity(
        BeaconConversationActivity::class.java, shadowOf(list).nextStartedActivityForResult.intent
    ).setup().get()
}
