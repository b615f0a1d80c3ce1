package com.elmedex.elmedex

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.codemybrainsout.ratingdialog.RatingDialog
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.internal.domain.message.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import de.blinkt.openvpn.core.ProfileManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/**
 * Settings, account and sign-out, contact support and the review prompt: each from the
 * start, signed in with a paid account on the login screen it leads to.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app get() = ApplicationController.getInstance()

    @After
    fun disconnectedAndUnpaid() = AppHost.disconnectedAndUnpaid()

    /** The connect screen's settings button, and the settings screen it opens. */
    private fun settings(connect: ConnectActivity): SettingsActivity {
        connect.findViewById<Button>(R.id.btnSettings).performClick()
        return AppHost.follow(connect) as SettingsActivity
    }

    /** The help centre's contact form, followed to once it has shown. */
    private fun form(from: Activity): BeaconSendMessageActivity {
        val form = AppHost.follow(from) as BeaconSendMessageActivity
        AppHost.until { form.findViewById<View>(R.id.beacon_message_form).visibility == View.VISIBLE }
        return form
    }

    /** Back from the screen on top: it closes, and the one below is shown again, as the system does. */
    private fun back(top: Activity, below: Activity) {
        top.finish()
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(below)
            callActivityOnStop(below)
            callActivityOnRestart(below)
            callActivityOnStart(below)
            callActivityOnResume(below)
        }
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun connectOnStartAndTcpAreSavedAndTheNextStartConnectsOnceOverTcp() {
        val settings = settings(AppHost.paidSignIn())
        assertNull(ProfileManager.getLastConnectedVpn())
        settings.findViewById<View>(R.id.btnConnectOnStart).performClick()
        settings.findViewById<View>(R.id.layoutTcp).performClick()
        assertTrue(settings.findViewById<View>(R.id.btnTcp).isSelected)
        assertFalse(settings.findViewById<View>(R.id.btnUdp).isSelected)

        // The next start signs in by itself and connects without a tap (the system keeps the VPN
        // consent given at an earlier connect), over TCP to the saved city.
        ShadowVpnService.setPrepareResult(null)
        val connect = AppHost.start() as ConnectActivity
        assertEquals("Connected to", connect.text(R.id.tvConnectTo))
        val city = app.allCities.single { it.address == app.savedAddress }
        val profile = ProfileManager.getLastConnectedVpn()
        assertEquals(app.savedAddress, profile.mServerName)
        assertEquals(city.openVpnTcpPort.toInt(), profile.mServerPort)
        assertFalse(profile.mUseUdp)

        // Once: after a tap disconnects, the screen shown again (back from settings, past the
        // button's half-second throttle) stays disconnected.
        Thread.sleep(500)
        connect.findViewById<Button>(R.id.btnConnect).performClick()
        AppHost.until { connect.text(R.id.tvConnectTo) == "Connect to" }
        Thread.sleep(500)
        back(settings(connect), connect)
        AppHost.follow(connect)
        assertEquals("Connect to", connect.text(R.id.tvConnectTo))
        assertNull(ProfileManager.getLastConnectedVpn())
    }

    @Test
    fun theAccountShowsItsEmailAndPlanAndSignOutLeadsToLoginForGood() {
        val settings = settings(AppHost.paidSignIn())
        assertEquals("paula@mail.example", settings.text(R.id.tvEmail))
        assertEquals("VPN Monthly", settings.text(R.id.tvPlan))

        settings.findViewById<Button>(R.id.btnSignOut).performClick()
        assertTrue(AppHost.follow(settings) is LoginActivity)
        assertFalse(app.signedIn)
        assertTrue(AppHost.start() is LoginActivity)
    }

    @Test
    fun contactSupportOpensTheHelpCentreWhoseContactFormCarriesTheDeviceId() {
        HelpDeskStub.freshKoin()
        val settings = settings(AppHost.paidSignIn())
        settings.findViewById<View>(R.id.tvContact).performClick()
        val suggestions = AppHost.follow(settings) as BeaconSuggestionsActivity
        suggestions.findViewById<View>(R.id.suggestion_get_in_touch).performClick()
        val form = form(suggestions)
        val deviceId = getDeviceId()
        assertEquals("Android app issue. Device ID: $deviceId", form.text(R.id.message_subject))

        AppHost.start()
        assertEquals(deviceId, getDeviceId())
    }

    @Test
    fun theTenthStartAsksAPaidAccountOnceAndLowRatingFeedbackOpensTheContactForm() {
        HelpDeskStub.freshKoin()
        // Nine earlier starts, and this one.
        app.prefs.edit().putInt(OPEN_COUNT, 10).commit()
        val connect = AppHost.paidSignIn()
        val dialog = ShadowDialog.getLatestDialog() as RatingDialog
        assertTrue(dialog.isShowing)

        dialog.ratingBarView.rating = 2f
        dialog.findViewById<EditText>(R.id.dialog_rating_feedback)!!.setText("It drops on mobile data.")
        dialog.findViewById<View>(R.id.dialog_rating_button_feedback_submit)!!.performClick()
        val form = form(connect)
        assertEquals("Android app issue", form.text(R.id.message_subject))
        assertEquals("It drops on mobile data.", form.text(R.id.message_message))

        AppHost.start()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is RatingDialog })
    }
}
