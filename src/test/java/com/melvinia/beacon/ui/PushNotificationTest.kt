package com.melvinia.beacon.ui

import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.HelpDeskStub.await
import com.melvinia.beacon.internal.common.cookies.PreferencesCookieDatastore
import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue
import com.melvinia.beacon.internal.store.FormFieldValues
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's push service hands the payload to BeaconPushNotificationsProcessor; a help-desk payload
 * becomes a notification whose inline reply is sent to the help-desk stub.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The SDK's datastore outlives the test: leave no customer signed in for the next one. */
    @After
    fun signOut() {
        Beacon.datastore().email = ""
    }

    @Test
    fun helpDeskPushShowsANotificationWhoseInlineReplyReachesTheApi() {
        HelpDeskStub.url
        Beacon.Builder().withBeaconId("YOUR_BEACON_ID").build()
        val datastore = Beacon.datastore()
        datastore.email = "push-" + UUID.randomUUID() + "@example.test"
        val api = HelpDeskStub.remoteApi(app, datastore, PreferencesCookieDatastore(app))
        val id = await {
            api.sendMessage(FormFieldValues("Ann", "Slow", "It is slow", datastore.email, emptyMap(), emptyList()), listOf(BeaconCustomFieldValue(2, "Android phone")), emptyList())
        }
        val data = mapOf(
            "twi_action" to "reply", "conversationId" to id, "twi_title" to "New reply", "mailboxId" to "1",
            "twi_message_id" to "9", "twi_body" to "Hello <b>there</b>"
        )
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertFalse(BeaconPushNotificationsProcessor().process(app, data - "twi_body"))
        assertTrue(notifications.allNotifications.isEmpty())

        assertTrue(BeaconPushNotificationsProcessor().process(app, data))
        val shown = notifications.getNotification(id.toInt())
        assertEquals("New reply", shown.extras.getCharSequence("android.title").toString())
        assertEquals("Hello there", shown.extras.getCharSequence("android.text").toString())

        // a second push, for a conversation this customer does not have: a tap opens that one
        assertTrue(BeaconPushNotificationsProcessor().process(app, data + ("conversationId" to "999")))
        val other = notifications.getNotification(999)
        other.contentIntent.send()
        assertEquals("999", HelpDeskStub.started().getStringExtra("com.melvinia.beacon.EXTRA_MESSAGE"))

        // the user types a reply into the notification; the system fills the action's intent with it
        val action = shown.actions.single()
        val typed = Intent()
        RemoteInput.addResultsToIntent(action.remoteInputs, typed, Bundle().apply {
            putCharSequence(action.remoteInputs.single().resultKey, "Thanks, works now")
        })
        other.actions.single().actionIntent.send(app, 0, typed)
        action.actionIntent.send(app, 0, typed)
        // once sent, the notification is replaced by the thanks text
        var waits = 0
        while (notifications.getNotification(id.toInt()) === shown && waits++ < 1000) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(notifications.getNotification(id.toInt()).extras.getCharSequence("android.text").toString().startsWith("Thanks"))
        assertEquals("Thanks, works now", await { api.fetchThreads(id, 1) }!!.items.first().body)
        // the server refused the reply to 999 (sent first): its notification shows the error, no thanks
        HelpDeskStub.until { notifications.getNotification(999) !== other }
        assertEquals(app.getString(R.string.hs_beacon_error_message), notifications.getNotification(999).extras.getCharSequence("android.text").toString())
    }
}
