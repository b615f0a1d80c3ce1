/*
 * Drives the connect screen from a paid sign-in through AppHost, as a person would. Each test
 * checks the screen's text and button look against the VPN engine's last connected profile. The
 * first connect of a test goes through tapConnectAndConsent; later taps use tapConnect alone,
 * since the consent is then kept. Waits go through AppHost.until, which moves the looper's clock
 * while the stub servers answer.
 */
package com.elmedex.elmedex

import AccountServer
import android.app.Activity
import android.widget.Button
import android.widget.TextView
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
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

/**
 * Connecting and disconnecting on the connect screen after a paid sign-in, the
 * connection's duration, and connects whose configs the account API refuses or cannot give.
 */
@RunWith(RobolectricTestRunner::class)
class ConnectTest {

    /**
     * Read fresh on each use, as the controller is an app-wide instance.
     */
    private val app get() = ApplicationController.getInstance()

    @After
    fun disconnectedAndUnpaid() = AppHost.disconnectedAndUnpaid()

    /**
     * The heading the tests read as the connection's state: "Connect to", "Connecting to" or
     * "Connected to".
     */
    private val ConnectActivity.status get() = findViewById<TextView>(R.id.tvConnectTo).text.toString()

    /**
     * The drawable resource the button's background came from, which tells the on look from the
     * off look.
     */
    private val ConnectActivity.buttonLook get() = shadowOf(findViewById<Button>(R.id.btnConnect).background).createdFromResId

    /** Taps the connect button after a person's pause: it takes one tap in half a second. */
    private fun ConnectActivity.tapConnect() {
        // A real sleep, not looper time: the tap throttle reads the time through RxJava's
        // immediate scheduler, which AppHost installs.
        Thread.sleep(500)
        findViewById<Button>(R.id.btnConnect).performClick()
    }

    /** The first connect: the tap, and the system's VPN consent it asks for, accepted; the system keeps it. */
    private fun ConnectActivity.tapConnectAndConsent() {
        tapConnect()
        // The tap starts the system's consent screen for a result; the wait ends once that start
        // is recorded.
        AppHost.until { shadowOf(this).peekNextStartedActivityForResult() != null }
        // Answers the consent with RESULT_OK, as if the person accepted it.
        shadowOf(this).receiveResult(shadowOf(this).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // With a null prepare result, later prepare calls report the consent as given, so later
        // taps connect without asking.
        ShadowVpnService.setPrepareResult(null)
    }

    @Test
    fun connectsToTheSavedLocationOnTheSavedProtocolAndDisconnects() {
        // Set before sign-in, so the location button shows this server from the start.
        app.setSavedAddress("gb-lon.vpn.example")
        val screen = AppHost.paidSignIn()
        assertEquals("GB - London", screen.findViewById<Button>(R.id.btnLocation).text.toString())

        screen.tapConnectAndConsent()
        assertEquals("Connecting to", screen.status)
        AppHost.until { screen.status == "Connected to" }
        var profile = ProfileManager.getLastConnectedVpn()
        // The saved protocol starts as UDP on port 1197.
        assertEquals(Triple("gb-lon.vpn.example", 1197, true), Triple(profile.mServerName, profile.mServerPort, profile.mUseUdp))
        assertEquals("vp-7QmW2xLk", profile.mPassword)
        assertEquals(R.drawable.connect_button_on_phone, screen.buttonLook)

        screen.tapConnect()
        AppHost.until { screen.status == "Connect to" }
        assertNull(ProfileManager.getLastConnectedVpn())
        assertEquals(R.drawable.connect_button_off_phone, screen.buttonLook)

        // Switches the saved protocol: the next connect, with no consent asked, reaches the same
        // host on 8080 without UDP.
        app.setSavedPort(true)
        screen.tapConnect()
        AppHost.until { screen.status == "Connected to" }
        profile = ProfileManager.getLastConnectedVpn()
        assertEquals(Triple("gb-lon.vpn.example", 8080, false), Triple(profile.mServerName, profile.mServerPort, profile.mUseUdp))
    }

    @Test
    fun theDurationCountsWhileConnectedAndClearsOnDisconnect() {
        val screen = AppHost.paidSignIn()
        val duration = screen.findViewById<TextView>(R.id.tvDuration)

        screen.tapConnectAndConsent()
        // The duration text shows only once connected; the first reading allows zero to two
        // seconds.
        AppHost.until { screen.status == "Connected to" && duration.text.isNotEmpty() }
        val first = duration.text.toString()
        assertTrue(first, first.matches(Regex("00:00:0[0-2]")))
        // Waits for the counter to tick, then expects one to nine seconds.
        AppHost.until { duration.text.toString() != first }
        assertTrue(duration.text.toString(), duration.text.matches(Regex("00:00:0[1-9]")))
        // The field fades in, so the test waits until it is fully opaque.
        AppHost.until { duration.alpha == 1f }

        screen.tapConnect()
        AppHost.until { screen.status == "Connect to" }
        // Disconnecting removes the stored start time and hides the field at alpha 0.
        assertFalse(app.prefs.contains("durationStartDate"))
        assertEquals(0f, duration.alpha)
    }

    @Test
    fun configsTheAccountApiRefusesOrCannotGiveLeaveTheScreenDisconnected() {
        val screen = AppHost.paidSignIn()
        // Each case taps connect and waits for the status to fall back to "Connect to". It then
        // expects the generic error toast, no profile and the off look. The case name labels every
        // assertion.
        val tapConnectAndSeeItFail = { case: String ->
            ShadowToast.reset()
            screen.tapConnect()
            AppHost.until { screen.status == "Connect to" }
            assertEquals(case, Error.ERROR_SOMETHING_WENT_WRONG.description, ShadowToast.getTextOfLatestToast())
            assertNull(case, ProfileManager.getLastConnectedVpn())
            assertEquals(case, R.drawable.connect_button_off_phone, screen.buttonLook)
        }

        // a restarted account API has forgotten the sign-in, and refuses the configs
        val restarted = AccountServer.start(0, "stubs/account/accounts.json")
        // The app's API URL is switched through this setting, so this connect asks the fresh
        // server.
        System.setProperty("elmedex.api.url", restarted.url())
        try {
            tapConnectAndSeeItFail("refused")
        } finally {
            // Restored before the second case and before later tests, which expect the shared
            // stub.
            System.setProperty("elmedex.api.url", AppHost.accounts.url())
            restarted.stop()
        }
        // The second case keeps the original sign-in, so only the unreachable server makes it
        // fail.
        AppHost.accountsDown { tapConnectAndSeeItFail("server down") }
    }
}
