/*
 * Composes replies in BeaconComposeReplyActivity on top of a conversation opened through
 * openFirstConversation. Results pass between the two activities by hand, since Robolectric does
 * not deliver them. One test closes the sheet with text still in it and checks that the
 * conversation's button switches to the continue-writing label and that the text returns on
 * reopening. It then attaches a file through the picker, sends, and checks that HelpDeskStub holds
 * both and that the button label is restored. The other test makes the send fail by switching the
 * beacon id, then switches back and checks that retry sends the reply.
 */
package com.melvinia.beacon.internal.domain.conversation.reply

import android.app.Activity
import android.content.Intent
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.common.widget.BeaconAttachmentsView
import com.melvinia.beacon.internal.domain.conversation.BeaconConversationActivity
import com.melvinia.beacon.internal.domain.conversation.ConversationThreadAdapter
import com.melvinia.beacon.internal.domain.conversation.openFirstConversation
import com.melvinia.beacon.ui.R
import java.io.File
import java.util.UUID
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A reply composed on a conversation: kept as a draft when the sheet is closed, then sent with a
 * picked file.
 */
@RunWith(RobolectricTestRunner::class)
class ReplyScreenTest {

    /**
     * A new conversation of this customer, opened as the program does: previous messages, then
     * its row.
     */
    private fun openConversation(email: String, subject: String): Pair<String, BeaconConversationActivity> {
        val id = HelpDeskStub.call(email, "POST", "conversations", RequestBody.create(MediaType.parse("application/json"),
            """{"subject":"$subject","message":"First","customFields":[{"id":2,"value":"1"}]}"""))
        // The id is kept so the test can read this conversation's threads back from HelpDeskStub.
        return id to openFirstConversation(email)
    }

    @Test
    fun keepsTheDraftUntilTheReplyWithItsFileIsSent() {
        val email = "b8-${UUID.randomUUID()}@elmedex.example"
        val (id, conversation) = openConversation(email, "Kill switch")
        val replyButton = conversation.findViewById<Button>(R.id.beacon_open_reply)
        until { replyButton.isShown }

        replyButton.performClick()
        var opened = shadowOf(conversation).nextStartedActivityForResult
        var compose = Robolectric.buildActivity(BeaconComposeReplyActivity::class.java, opened.intent).setup().get()
        compose.findViewById<EditText>(R.id.beacon_send_reply_message).setText("Still drops")
        // Pressing back with text in the message closes the sheet and keeps that text as a draft.
        compose.onBackPressed()
        until { compose.isFinishing }
        // The compose result is handed to the conversation by hand, and the button then shows the
        // continue-writing label.
        shadowOf(conversation).receiveResult(opened.intent, shadowOf(compose).resultCode, null)
        assertEquals(conversation.stringsOf().continueWritingLabel(), replyButton.text.toString())

        replyButton.performClick()
        opened = shadowOf(conversation).nextStartedActivityForResult
        compose = Robolectric.buildActivity(BeaconComposeReplyActivity::class.java, opened.intent).setup().get()
        val message = compose.findViewById<EditText>(R.id.beacon_send_reply_message)
        // The draft is restored asynchronously, so the test waits for the text to appear.
        until { message.text.toString() == "Still drops" }

        // The file is written under cacheDir/beacon so the FileProvider below can give it a URI.
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        val picked = File(File(compose.cacheDir, "beacon").apply { mkdirs() }, "trace.txt").apply { writeText("route table") }
        compose.findViewById<android.view.View>(R.id.composerAttachment).performClick()
        val picker = shadowOf(compose).nextStartedActivityForResult
        val uri = FileProvider.getUriForFile(compose, "com.elmedex.elmedex.hs.beacon.attachmentsProvider", picked)
        // The picked file's URI reaches the compose screen as a successful picker result.
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        until { compose.findViewById<BeaconAttachmentsView>(R.id.beacon_send_reply_attachments).getAttachments().size == 1 }
        val send = compose.findViewById<Button>(R.id.beacon_message_send)
        // Send is enabled once the message has text and one attachment.
        assertTrue(send.isEnabled)
        send.performClick()
        until { compose.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(compose).resultCode)

        val held = HelpDeskStub.call(email, "GET", "conversations/$id/threads")
        // The thread list must contain both the reply body and the attached file's name; on
        // failure, the message shows the whole response.
        assertTrue(held, held.contains("\"body\":\"Still drops\"") && held.contains("\"filename\":\"trace.txt\""))
        // Passing RESULT_OK back makes the conversation reload its threads, and the
        // continue-writing label gives way to the reply label.
        shadowOf(conversation).receiveResult(opened.intent, Activity.RESULT_OK, null)
        val threads = conversation.findViewById<RecyclerView>(R.id.beacon_data_recycler_view).adapter as ConversationThreadAdapter
        until { threads.getItems().any { it.body == "Still drops" } }
        assertEquals(conversation.stringsOf().replyButtonLabel(), replyButton.text.toString())
    }

    @Test
    fun aRefusedReplyOffersARetryThatSendsIt() {
        val email = "b8-retry-${UUID.randomUUID()}@elmedex.example"
        val (id, conversation) = openConversation(email, "Speed")
        val replyButton = conversation.findViewById<Button>(R.id.beacon_open_reply)
        until { replyButton.isShown }
        replyButton.performClick()
        val compose = Robolectric.buildActivity(
            BeaconComposeReplyActivity::class.java, shadowOf(conversation).nextStartedActivityForResult.intent
        ).setup().get()
        compose.findViewById<EditText>(R.id.beacon_send_reply_message).setText("Only 2 Mbit/s")

        // The beacon id is read when sending, not when the sheet opened, so rebuilding with an
        // unknown id makes this send fail.
        Beacon.Builder().withBeaconId("NO_SUCH_BEACON").build()
        compose.findViewById<Button>(R.id.beacon_message_send).performClick()
        val retry = compose.findViewById<android.view.View>(R.id.beacon_message_retry_button)
        until { retry.isShown }
        // The refused send leaves nothing on HelpDeskStub.
        assertFalse(HelpDeskStub.call(email, "GET", "conversations/$id/threads").contains("Only 2 Mbit/s"))

        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        // Retry sends again under the restored id, and the sheet finishes with RESULT_OK.
        retry.performClick()
        until { compose.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(compose).resultCode)
        assertTrue(HelpDeskStub.call(email, "GET", "conversations/$id/threads").contains("\"body\":\"Only 2 Mbit/s\""))
    }
}
