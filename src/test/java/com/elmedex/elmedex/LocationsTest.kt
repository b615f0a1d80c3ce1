/*
 * Each test starts the app and signs in as paula, made paid beforehand, then uses ServersActivity,
 * the location picker opened from the connect screen. The connect screen is held as an
 * ActivityController, so a test can stop it under the picker and restart it to read the new
 * location. Rows are found by the texts they show rather than by position, as a list's children
 * are only its visible rows.
 */
package com.elmedex.elmedex

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.melvinia.beacon.HelpDeskStub
import de.blinkt.openvpn.core.ProfileManager
import de.blinkt.openvpn.core.VpnStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService

/**
 * Choosing a location (All tab, search), marking a favourite, and reconnecting on a new location,
 * each from the app's start with a paid account.
 */
@RunWith(RobolectricTestRunner::class)
class LocationsTest {

    /**
     * Paid and not a trial, set before the sign-in so the app sees it.
     */
    @Before
    fun paid() {
        AppHost.accounts.setSubscription("paula", true, false, false)
    }

    @After
    fun unpaid() = AppHost.disconnectedAndUnpaid()

    @Test
    fun choosesLocation() {
        val connect = signIn()
        // Berlin is the location before any choice.
        assertEquals("DE - Berlin", connect.get().findViewById<Button>(R.id.btnLocation).text)
        var servers = openLocations(connect)
        val list = servers.findViewById<AnimatedExpandableListView>(R.id.expandableListView)
        assertEquals(listOf("Germany", "Netherlands", "United Kingdom", "United States"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.listTitle).text.toString() })
        // Every country row shows its flag.
        assertTrue((0 until list.childCount).all { list.getChildAt(it).findViewById<ImageView>(R.id.imageFlag).drawable != null })

        tap(list, "United Kingdom")
        // the rows open from nothing, at their full heights
        val opening = step { (0 until list.childCount).map { list.getChildAt(it) as ViewGroup }.firstOrNull { it.getChildAt(0) is ViewGroup } }
        val rowHeight = opening.getChildAt(0).height
        // The container starts at height 0 while its rows already have their full height.
        assertEquals(0, opening.height)
        assertTrue(rowHeight > 0)
        // Once the container grows, its rows keep that height, so they were not squeezed while
        // opening.
        step { opening.takeIf { it.height > 0 } }
        assertEquals(rowHeight, opening.getChildAt(0).height)

        // a tap on another country while this one still opens: that one opens, this one closes
        tap(list, "Germany")
        // Index 2 is United Kingdom in the order checked above; waiting for it to close lets the
        // Germany rows settle.
        AppHost.until { !list.isGroupExpanded(2) }
        assertEquals(listOf("Berlin", "Frankfurt"), cities(list))
        tap(list, "Frankfurt")
        // Choosing a city saves its server address and closes the picker.
        assertEquals("de-fra.vpn.example", ApplicationController.getInstance().savedAddress)
        assertTrue(servers.isFinishing)
        // Restarting and resuming the connect screen makes it read the saved choice.
        connect.restart().resume()
        assertEquals("DE - Frankfurt", connect.get().findViewById<Button>(R.id.btnLocation).text)

        // the location button takes one tap per 500 ms
        Thread.sleep(500)
        servers = openLocations(connect)
        // The search button opens the search fragment, whose list appears once the fragment is
        // built.
        servers.findViewById<View>(R.id.search_button).performClick()
        AppHost.until { servers.searchFragment?.list != null }
        servers.findViewById<EditText>(R.id.search_src_text).setText("lon")
        val results = servers.searchFragment.list
        // "lon" matches London only.
        AppHost.until { names(results) == listOf("United Kingdom - London") }
        tap(results, "United Kingdom - London")
        assertTrue(servers.isFinishing)
        connect.restart().resume()
        assertEquals("GB - London", connect.get().findViewById<Button>(R.id.btnLocation).text)
    }

    @Test
    fun keepsFavourite() {
        var servers = openLocations(signIn())
        val list = servers.findViewById<AnimatedExpandableListView>(R.id.expandableListView)
        tap(list, "Netherlands")
        AppHost.until { cities(list) == listOf("Amsterdam") }
        row(list, "Amsterdam").findViewById<CheckBox>(R.id.btnFav).performClick()
        // A favourite is kept in the prefs under its server address.
        assertTrue(ApplicationController.getInstance().prefs.getBoolean("nl-ams.vpn.example", false))

        // a new start signs in again from the stored credentials and reloads the servers
        val connect = AppHost.start() as ConnectActivity
        // This connect screen is not held by a controller, so the picker is reached through
        // follow.
        connect.findViewById<Button>(R.id.btnLocation).performClick()
        servers = AppHost.follow(connect) as ServersActivity
        val all = servers.findViewById<AnimatedExpandableListView>(R.id.expandableListView)
        // The servers list is loaded again after the new start, so the test waits for its rows.
        AppHost.until { all.childCount > 0 }
        tap(all, "Netherlands")
        AppHost.until { cities(all) == listOf("Amsterdam") }
        // The mark comes back from the prefs after the restart.
        assertTrue(row(all, "Amsterdam").findViewById<CheckBox>(R.id.btnFav).isChecked)
        servers.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        // The FavouritesFragment must be the only one of its kind, or single throws.
        val favourites = servers.supportFragmentManager.fragments.filterIsInstance<FavouritesFragment>().single().list
        AppHost.until { names(favourites) == listOf("Netherlands - Amsterdam") }

        // Unmarking in Favourites removes the row and the pref key, not just its value.
        row(favourites, "Netherlands - Amsterdam").findViewById<CheckBox>(R.id.btnFav).performClick()
        AppHost.until { favourites.childCount == 0 }
        assertFalse(ApplicationController.getInstance().prefs.contains("nl-ams.vpn.example"))
    }

    @Test
    fun reconnectsOnNewLocation() {
        val connect = signIn()
        connect.get().findViewById<Button>(R.id.btnConnect).performClick()
        // the system's VPN consent, given once and then remembered
        val consent = AppHost.next()
        // Set before the result arrives, so from then on the consent counts as given.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(connect.get()).receiveResult(consent, Activity.RESULT_OK, null)
        // Waits on the engine's level rather than the screen's text.
        AppHost.until { VpnStatus.getLevel() == VpnStatus.ConnectionStatus.LEVEL_CONNECTED }
        assertEquals("de-ber.vpn.example", ProfileManager.getLastConnectedVpn().mServerName)

        val servers = openLocations(connect)
        val list = servers.findViewById<AnimatedExpandableListView>(R.id.expandableListView)
        tap(list, "Netherlands")
        AppHost.until { cities(list) == listOf("Amsterdam") }
        tap(list, "Amsterdam")
        // While connected, choosing a location asks first; the positive button accepts the change.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(servers.getString(R.string.location_change_message), shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // Accepting starts a new connect screen, which is launched here.
        val again = HelpDeskStub.launch<ConnectActivity>(AppHost.next()).get()
        // The engine has to reconnect on Amsterdam's server before the new screen's status is
        // checked.
        AppHost.until {
            ProfileManager.getLastConnectedVpn()?.mServerName == "nl-ams.vpn.example" &&
                VpnStatus.getLevel() == VpnStatus.ConnectionStatus.LEVEL_CONNECTED
        }
        AppHost.until { again.findViewById<TextView>(R.id.tvConnectTo).text == again.getString(R.string.connected_to) }
        assertEquals("NL - Amsterdam", again.findViewById<Button>(R.id.btnLocation).text)
    }

    /**
     * Taps Sign in and launches the next screen as a controller rather than following it, so tests
     * can drive its lifecycle.
     */
    private fun signIn(): ActivityController<ConnectActivity> {
        AppHost.tapSignIn(AppHost.start() as LoginActivity, "paula", "tunnel-4-paula")
        return HelpDeskStub.launch(AppHost.next())
    }

    /**
     * Opens the picker, then pauses and stops the connect screen as the system would under it, and
     * waits for the first rows.
     */
    private fun openLocations(connect: ActivityController<ConnectActivity>): ServersActivity {
        connect.get().findViewById<Button>(R.id.btnLocation).performClick()
        val servers = HelpDeskStub.launch<ServersActivity>(AppHost.next()).get()
        connect.pause().stop()
        AppHost.until { servers.findViewById<AbsListView>(R.id.expandableListView).childCount > 0 }
        return servers
    }

    /** Runs the main looper's tasks one at a time, animation frames included, until there is a value. */
    private fun <T : Any> step(value: () -> T?): T {
        repeat(200) {
            value()?.let { return it }
            shadowOf(Looper.getMainLooper()).runOneTask()
        }
        throw AssertionError("no value came")
    }

    /** Taps the row showing this text, as the list passes on a person's tap. */
    private fun tap(list: AbsListView, text: String) {
        // Matches a TextView's whole text, not a part of it; throws if no visible row shows it.
        val index = (0 until list.childCount).first { texts(list.getChildAt(it)).contains(text) }
        // Children are only the visible rows, so firstVisiblePosition is added: a list scrolled by
        // 3 with a match at child 1 gives position 4.
        val position = list.firstVisiblePosition + index
        // performItemClick goes through the list's item listener, as a real tap does.
        list.performItemClick(list.getChildAt(index), position, list.getItemIdAtPosition(position))
    }

    /**
     * The same lookup as tap, answering the row itself.
     */
    private fun row(list: AbsListView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }

    /** The city rows the list shows in their own places (no group opening or closing). */
    private fun cities(list: AbsListView): List<String> = (0 until list.childCount).map { list.getChildAt(it) }
        .mapNotNull { row -> row.findViewById<TextView>(R.id.lblName)?.takeIf { it.parent === row && row.height > 0 } }
        .map { it.text.toString() }

    /**
     * Reads each visible row's lblName text, in order.
     */
    private fun names(list: ListView): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.lblName).text.toString() }

    /**
     * Depth-first: each TextView's whole text, while other leaf views give none.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
