package com.elmedex.elmedex

import AccountServer
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.melvinia.beacon.HelpDeskStub
import de.blinkt.openvpn.core.OpenVPNService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Scheduler
import rx.plugins.RxJavaSchedulersHook
import rx.schedulers.Schedulers

/**
 * The host's part of the app's runs, for the start and the tests: the two stub servers with the
 * app's settings pointed at them, the VPN service binding that Robolectric leaves unanswered, and a
 * main looper whose clock moves, so animations and delayed posts run.
 */
object AppHost {

    init {
        // RxJava 1 probes android.os.Build through the system class loader, which here holds the
        // plain framework jar, whose natives fail: its own schedulers would then never start. The
        // app's one use, RxView's throttling, reads only the clock, which the immediate one keeps.
        System.setProperty("rxjava.plugin.RxJavaSchedulersHook.implementation", ClockSchedulers::class.java.name)
    }

    class ClockSchedulers : RxJavaSchedulersHook() {
        override fun getComputationScheduler(): Scheduler = Schedulers.immediate()
        override fun getIOScheduler(): Scheduler = Schedulers.immediate()
        override fun getNewThreadScheduler(): Scheduler = Schedulers.immediate()
    }

    val accounts: AccountServer by lazy {
        HelpDeskStub.url
        AccountServer.start(0, "stubs/account/accounts.json").also { System.setProperty("elmedex.api.url", it.url()) }
    }

    /**
     * Creates the VPN engine's service and hands its binder to the app's bindService, as the
     * system would for a service in the app's process.
     */
    fun bindVpnService() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, OpenVPNService::class.java).setAction(OpenVPNService.START_SERVICE)
        val service = Robolectric.buildService(OpenVPNService::class.java, intent).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, OpenVPNService::class.java), service.onBind(intent)
        )
    }

    /**
     * Runs the main looper, its clock moving, until the condition holds, while the app's calls to
     * the stub servers complete on their own threads.
     */
    fun until(condition: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            Thread.sleep(2)
        }
        throw AssertionError("the condition did not come true")
    }

    /**
     * Starts the app as the launcher does, and follows the screens it leads to.
     */
    fun start(): Activity {
        accounts
        bindVpnService()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return follow(HelpDeskStub.launch<Activity>(launcher).get())
    }

    /**
     * Follows the activities started from here on, each created and shown as the system would,
     * until none starts within a few seconds; answers the last one.
     */
    fun follow(from: Activity): Activity {
        var screen = from
        while (true) {
            var next: Intent? = null
            try {
                until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { next = it } != null }
            } catch (e: AssertionError) {
                return screen
            }
            screen = HelpDeskStub.launch<Activity>(next!!).get()
        }
    }
}
