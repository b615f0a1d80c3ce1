/*
 * Drives the contact form end to end under Robolectric. A host activity calls BeaconActivity.open,
 * the config activity is built from the intent that call started, and the send-message activity is
 * built from the intent the config activity starts in turn. Each test first clears the stored
 * draft with Beacon.contactFormReset, and may store a prefilled form, before openContactForm runs,
 * so the form reads both when it is created. Sent messages are then read back through a remote API
 * client from the help-desk stub, which ties what the screen shows to what the help desk received.
 */
package com.melvinia.beacon.internal.domain.message

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.support.v4.content.FileProvider
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.until
import com.melvinia.beacon.internal.common.cookies.PreferencesCookieDatastore
import com.melvinia.beacon.internal.domain.config.BeaconConfigActivity
import com.melvinia.beacon.model.BeaconScreens
import com.melvinia.beacon.model.PreFilledForm
import com.melvinia.beacon.model.emptyPreFilledForm
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import java.io.File
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The contact form as the host opens it, prefilled through the SDK's public calls.
 */
@RunWith(RobolectricTestRunner::class)
class SendMessageScreenTest {

    /**
     * Application context shared by the file writes, the FileProvider URIs and the remote API
     * client below.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** The host's start, BeaconActivity.open from a host activity, then the config screen, then the form it starts. */
    private fun openContactForm(): ActivityController<BeaconSendMessageActivity> {
        // The value of HelpDeskStub.url is discarded; the read is kept only for what accessing it
        // does, and it happens before the SDK is built.
        HelpDeskStub.url
        // The SDK is rebuilt on every open, so each opening runs against the same beacon id.
        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        // The SDK's datastore outlives each test's application: start as a visitor nobody identified.
        Beacon.datastore().email = ""
        Beacon.datastore().name = ""
        // A plain set-up Activity plays the host app; BeaconActivity.open records the intent it
        // starts on this activity's shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        BeaconActivity.open(host, BeaconScreens.CONTACT_FORM_SCREEN, arrayListOf())
        // The config activity is built from the intent that open started, so the chosen screen and
        // its arguments reach it exactly as the host sent them.
        val config = Robolectric.buildActivity(BeaconConfigActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        var next: Intent? = null
        // Each pass takes the next started intent from the config activity's shadow, which also
        // removes it, until the form's intent appears.
        until { next = shadowOf(config).nextStartedActivity; next != null }
        val form = Robolectric.buildActivity(BeaconSendMessageActivity::class.java, next).setup()
        // The fields are not touched until the form view is visible, so every test starts from a
        // loaded form.
        until { form.get().findViewById<View>(R.id.beacon_message_form).visibility == View.VISIBLE }
        return form
    }

    /**
     * Reads a TextView's current text as a plain String, so assertions compare text and not
     * spanned CharSequences.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun prefilledMessageWithAnAttachmentReachesTheHelpDesk() {
        // Clears any stored draft first; a draft left by an earlier test would otherwise win over
        // the prefilled form, as the last test in this file shows.
        Beacon.contactFormReset()
        // Stored before the form opens: an empty name, a subject, a message, custom field 2 set to
        // 1, and no attachment URIs.
        Beacon.addPreFilledForm(PreFilledForm("", "Android app issue", "The VPN does not connect.", mapOf(2 to "1"), emptyList()))
        val controller = openContactForm()
        val activity = controller.get()
        assertEquals("Android app issue", activity.text(R.id.message_subject))
        assertEquals("The VPN does not connect.", activity.text(R.id.message_message))

        activity.findViewById<View>(R.id.composerAttachment).performClick()
        // Runs whatever the click queued on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The attachment button starts a picker for a result; its recorded request is needed to
        // hand a file back to this activity.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(picker)
        // Writes a real file, so the content URI built below resolves to readable bytes.
        val file = File(context.filesDir, "beacon/report.txt").apply { parentFile!!.mkdirs(); writeText("log lines") }
        val uri = FileProvider.getUriForFile(context, "com.elmedex.elmedex.hs.beacon.attachmentsProvider", file)
        // Returns the picker's result with the content URI as data, matched to the request by its
        // intent.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The attachment is added after the result arrives, so the test waits until the form's
        // inputs hold exactly one.
        until { activity.beaconForm.formInputs.attachments.size == 1 }

        // The name and email are typed here because the open blanked them and the prefilled name
        // is empty.
        activity.findViewById<EditText>(R.id.message_name).setText("Ada Lovelace")
        activity.findViewById<EditText>(R.id.message_email).setText("ada.b5@elmedex.example")
        activity.findViewById<View>(R.id.beacon_message_send).performClick()
        // Once the send completes, the sent container becomes visible; that is the signal the
        // request finished.
        until { activity.findViewById<View>(R.id.beacon_message_sent_container).visibility == View.VISIBLE }
        assertEquals("Message sent", activity.text(R.id.beacon_message_sent_title))
        controller.pause()
        // After a successful send, pausing the form must leave the stored draft equal to an empty
        // prefilled form, so a later open starts blank.
        assertEquals(emptyPreFilledForm(), Beacon.datastore().contactFormDraft)

        // A separate API client over the SDK's datastore and a preferences cookie store reads back
        // what was sent.
        val api = HelpDeskStub.remoteApi(context, Beacon.datastore(), PreferencesCookieDatastore(context))
        // Page 1 of the conversations is read, and single() fails unless exactly one conversation
        // is listed.
        val sent = HelpDeskStub.await { api.getConversations(1) }!!.items.single()
        assertEquals("Android app issue", sent.subject)
        val thread = HelpDeskStub.await { api.fetchConversation(sent.id) }!!.threads.single()
        assertEquals("The VPN does not connect.", thread.body)
        // Only file names are compared, so the picked file's own name must survive the upload.
        assertEquals(listOf("report.txt"), thread.attachments.map { it.filename })
    }

    @Test
    fun prefilledAttachmentGivenAsAContentUriReachesTheHelpDesk() {
        Beacon.contactFormReset()
        HelpDeskStub.freshFileProvider()
        val file = File(context.filesDir, "beacon/notes.txt").apply { parentFile!!.mkdirs(); writeText("notes") }
        val uri = FileProvider.getUriForFile(context, "com.elmedex.elmedex.hs.beacon.attachmentsProvider", file)
        // The attachment is given as a content URI string inside the prefilled form, not picked,
        // so the form must resolve it by itself when it opens.
        Beacon.addPreFilledForm(PreFilledForm("Ada Lovelace", "Notes", "See the notes.", mapOf(2 to "1"), listOf(uri.toString())))
        val activity = openContactForm().get()

        // A random address makes each run's sender distinct; the prefilled name fills the name
        // field, so only the email is typed.
        activity.findViewById<EditText>(R.id.message_email).setText("ada-${UUID.randomUUID()}@elmedex.example")
        activity.findViewById<View>(R.id.beacon_message_send).performClick()
        until { activity.findViewById<View>(R.id.beacon_message_sent_container).visibility == View.VISIBLE }

        val api = HelpDeskStub.remoteApi(context, Beacon.datastore(), PreferencesCookieDatastore(context))
        val sent = HelpDeskStub.await { api.getConversations(1) }!!.items.single()
        val thread = HelpDeskStub.await { api.fetchConversation(sent.id) }!!.threads.single()
        assertEquals(listOf("notes.txt"), thread.attachments.map { it.filename })
    }

    @Test
    fun sendWithMissingFieldsShowsWhatIsMissingUnderEachField() {
        Beacon.contactFormReset()
        val activity = openContactForm().get()
        val form = activity.findViewById<View>(R.id.beacon_message_form)
        // With every field empty, pressing send must keep the form visible and put an error on
        // each input layout.
        activity.findViewById<View>(R.id.beacon_message_send).performClick()
        until { form.visibility == View.VISIBLE }
        // Returns an input layout's current error as a String, or null when none is shown.
        fun error(layout: View) = (layout as TextInputLayout).error?.toString()
        assertEquals("Please enter your name.", error(activity.findViewById(R.id.message_name_input_layout)))
        assertEquals("Please enter your email address.", error(activity.findViewById(R.id.message_email_input_layout)))
        assertEquals("Please enter a subject.", error(activity.findViewById(R.id.message_subject_input_layout)))
        assertEquals("Please enter a message.", error(activity.findViewById(R.id.message_message_input_layout)))
        // The second child of the custom-fields container is expected to be the required field;
        // its own input layout carries the error.
        val device = activity.findViewById<ViewGroup>(R.id.message_custom_fields).getChildAt(1)
        assertEquals("This field is required.", error(device.findViewById(R.id.custom_field_input_layout)))

        // A second send with an incomplete email and a message: the email error becomes the
        // invalid-address text, the message error clears, and the name error stays because the
        // name is still empty.
        activity.findViewById<EditText>(R.id.message_email).setText("ada@")
        activity.findViewById<EditText>(R.id.message_message).setText("Hello")
        activity.findViewById<View>(R.id.beacon_message_send).performClick()
        until { form.visibility == View.VISIBLE }
        assertEquals("Please enter a valid email address.", error(activity.findViewById(R.id.message_email_input_layout)))
        assertEquals(null, error(activity.findViewById(R.id.message_message_input_layout)))
        assertEquals("Please enter your name.", error(activity.findViewById(R.id.message_name_input_layout)))
    }

    @Test
    fun leftFormKeepsItsDraftOverThePrefilledForm() {
        Beacon.contactFormReset()
        // Only a subject is prefilled; the message is then typed, and the screen is torn down
        // fully, which is when the draft must be kept.
        Beacon.addPreFilledForm(PreFilledForm("", "Android app issue", "", emptyMap(), emptyList()))
        val first = openContactForm()
        first.get().findViewById<EditText>(R.id.message_message).setText("Half written")
        first.pause().stop().destroy()

        val again = openContactForm().get()
        assertEquals("Android app issue", again.text(R.id.message_subject))
        // The subject still comes through and the typed message comes back from the draft, so the
        // draft wins over the prefilled form's empty message.
        assertEquals("Half written", again.text(R.id.message_message))
    }
}
