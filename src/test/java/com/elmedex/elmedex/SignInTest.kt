/*
 * Drives sign-in through the app's own screens against the account stub server. Each test sets an
 * account's subscription flags with AppHost.accounts, starts the app or taps Sign in through
 * AppHost, and then checks the screen reached, the latest toast and the values
 * ApplicationController keeps. Stored credentials are written to the same preferences the app
 * reads at start, with the password passed through encryptPassword. The after-hook puts both
 * accounts the tests change back to the same flags, so a subscription given in one test does not
 * carry into the next.
 */
package com.elmedex.elmedex

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.TextView
import com.melvinia.beacon.HelpDeskStub
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/**
 * Signing in at the start with stored credentials, on the login screen, the two
 * links there, and the DNS warning's article, against the account and help-desk stub servers.
 */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * A getter rather than a stored value, so each use reads the ApplicationController instance
     * current when the line runs, not one captured when the test object was built.
     */
    private val app get() = ApplicationController.getInstance()

    @After
    fun unpaid() {
        // Runs after every test, passed or failed, so both accounts start the next test with the
        // same subscription flags.
        AppHost.accounts.setSubscription("paula", false, false, true)
        AppHost.accounts.setSubscription("sami", false, false, true)
    }

    /** Credentials as LoginActivity stores them after a good sign-in. */
    private fun storeSignIn(username: String, password: String) {
        // Only the getter runs here and its value is unused; the read happens before
        // encryptPassword on the next line.
        AppHost.keyStore
        // commit writes synchronously and returns once the values are saved, before the test goes
        // on to start the app.
        app.prefs.edit().putBoolean("signedIn", true).putString("username", username).putString("password", app.encryptPassword(password)).commit()
    }

    /** Types the credentials on the login screen, taps Sign in and waits for the answer. */
    private fun LoginActivity.signIn(username: String, password: String) {
        // Cleared first, so the toast read after this call is the one from this attempt, or null
        // if none came.
        ShadowToast.reset()
        AppHost.tapSignIn(this, username, password)
        // Polls the main looper until the button is enabled again, which the test takes as the
        // answer having arrived.
        AppHost.until { findViewById<Button>(R.id.btnLogin).isEnabled }
    }

    @Test
    fun aSignedInStartSignsInAgainAndOpensTheConnectScreen() {
        AppHost.accounts.setSubscription("paula", true, false, false)
        storeSignIn("paula", "tunnel-4-paula")

        val screen = AppHost.start()

        assertTrue(screen is ConnectActivity)
        assertEquals("paula", app.username)
        assertEquals("DE - Berlin", screen.findViewById<Button>(R.id.btnLocation).text.toString())
    }

    @Test
    fun aSignedInStartThatCannotSignInReturnsToLoginWithAToast() {
        val offline = { shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null) }
        // The cases run in list order against the same stored credentials, with the offline case
        // last because it clears the active network for the rest of the test. The stored password
        // does not match the account's, so the first case is refused by the server.
        val cases = listOf(
            "a changed password" to { AppHost.start() },
            "the server down" to { AppHost.accountsDown { AppHost.start() } },
            "offline" to { offline(); AppHost.start() }
        )
        AppHost.accounts.setSubscription("paula", true, false, false)
        storeSignIn("paula", "an-old-password")
        val toasts = cases.map { (case, start) ->
            ShadowToast.reset()
            val screen = start()
            assertTrue(case, screen is LoginActivity)
            ShadowToast.getTextOfLatestToast()
        }
        // A refused password shows the server's reason, while an unreachable server and no network
        // both end in the same generic error text.
        assertEquals(
            listOf("Login failed: invalid username or password", Error.ERROR_SOMETHING_WENT_WRONG.description, Error.ERROR_SOMETHING_WENT_WRONG.description),
            toasts
        )
    }

    @Test
    fun signingInWithAPaidAccountKeepsItAndOpensTheConnectScreen() {
        AppHost.accounts.setSubscription("paula", true, false, false)

        val screen = AppHost.signIn("paula", "tunnel-4-paula")

        assertTrue(screen is ConnectActivity)
        assertTrue(app.signedIn)
        assertEquals("paula", app.prefs.getString("username", null))
        // the password is kept encrypted, and read back by the next start
        assertFalse(app.prefs.getString("password", null)!!.contains("tunnel-4-paula"))
        assertEquals("tunnel-4-paula", app.decryptPassword(app.prefs.getString("password", null)))
        assertEquals("paula@mail.example", app.accountInfoEmail)
        assertEquals("VPN Monthly", app.accountInfoPlan)
        assertFalse(app.accountInfoTrial)
        assertEquals("vp-7QmW2xLk", app.vpnPassword)
        assertEquals(
            listOf("DE - Berlin", "DE - Frankfurt", "NL - Amsterdam", "GB - London", "GB - Manchester", "US - Los Angeles", "US - New York"),
            app.allCities.map { it.shortName }
        )
        assertEquals("DE - Berlin", screen.findViewById<Button>(R.id.btnLocation).text.toString())
    }

    @Test
    fun refusedSignInsShowWhyAndStayOnTheLoginScreen() {
        val login = AppHost.start() as LoginActivity
        // All cases share one login screen, so each must leave it ready for the next; the checks
        // after each case read the toast and confirm that the button says Sign in again.
        val cases = listOf(
            Triple("an empty password", { login.signIn("paula", "") }, "Login failed: invalid username or password"),
            Triple("a wrong password", { login.signIn("paula", "tunnel-4-pauline") }, "Login failed: invalid username or password"),
            Triple("an unconfirmed e-mail", { login.signIn("uma", "confirm-4-uma") },
                "Please confirm your e-mail address first: follow the link we sent to uma@mail.example"),
            Triple("no VPN subscription", { login.signIn("paula", "tunnel-4-paula") }, "You have no active VPN subscriptions"),
            Triple("the server down", { AppHost.accountsDown { login.signIn("paula", "tunnel-4-paula") } },
                Error.ERROR_SOMETHING_WENT_WRONG.description)
        )
        for ((case, signIn, toast) in cases) {
            signIn()
            assertEquals(case, toast, ShadowToast.getTextOfLatestToast())
            assertEquals(case, "Sign in", login.findViewById<Button>(R.id.btnLogin).text.toString())
        }
        // No activity was started by any refused attempt, so the test never left the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        assertFalse(app.signedIn)
    }

    @Test
    fun signUpAndForgotPasswordOpenTheirPages() {
        val login = AppHost.start()
        val application = shadowOf(RuntimeEnvironment.getApplication())

        login.findViewById<TextView>(R.id.tvSignUp).performClick()
        // nextStartedActivity removes the intent it returns, so each link's intent is read right
        // after its own click.
        val signUp = application.nextStartedActivity
        login.findViewById<TextView>(R.id.tvForgotPassword).performClick()
        val forgot = application.nextStartedActivity

        assertEquals(Intent.ACTION_VIEW to "https://vpn-portal.example/account/signup/trial", signUp.action to signUp.dataString)
        assertEquals(Intent.ACTION_VIEW to "https://vpn-portal.example/account/login/index", forgot.action to forgot.dataString)
    }

    @Test
    fun aStreamingOnlyAccountGetsTheDnsWarningWhoseLearnMoreOpensTheArticle() {
        // Forgets the SDK's Koin graph, so the article screen the SDK starts goes through this
        // test's Application, where AppHost.follow can find it.
        HelpDeskStub.freshKoin()
        AppHost.accounts.setSubscription("sami", false, true, false)
        val login = AppHost.start() as LoginActivity

        login.signIn("sami", "stream-4-sami")
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals(login.getString(R.string.dns_warning), shadowOf(dialog).message.toString())
        // The warning stops the sign-in: the account is not kept as signed in while the warning
        // shows.
        assertFalse(app.signedIn)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val article = AppHost.follow(login)

        assertTrue(article is BeaconArticleActivity)
        // The title view may be absent or unset until the article has loaded, so the lambda
        // answers null until then, and until polls it.
        val title = { article.findViewById<TextView>(com.melvinia.beacon.ui.R.id.article_title)?.text?.toString() }
        AppHost.until { title() != null }
        assertEquals("Streaming services and DNS settings", title())
    }
}
