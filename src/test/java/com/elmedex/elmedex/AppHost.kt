package com.elmedex.elmedex

import AccountServer
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.widget.Button
import android.widget.EditText
import com.melvinia.beacon.HelpDeskStub
import de.blinkt.openvpn.core.OpenVPNService
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.time.Duration
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaPlugins
import rx.plugins.RxJavaSchedulersHook
import rx.schedulers.Schedulers

/**
 * The host's part of the app's runs, for the start and the tests: the two stub servers with the
 * app's settings pointed at them, the VPN service binding and the Android Keystore that Robolectric
 * leaves out, and a main looper whose clock moves, so animations and delayed posts run.
 */
object AppHost {

    val accounts: AccountServer by lazy {
        HelpDeskStub.url
        AccountServer.start(0, "stubs/account/accounts.json").also { System.setProperty("elmedex.api.url", it.url()) }
    }

    /**
     * RxJava 1's default schedulers probe android.os.Build through the system class loader, which in
     * this host holds the framework's classes without their native code, and fail to load. The app's
     * taps (RxView.clicks().throttleFirst) ask their scheduler only the time, which the immediate
     * scheduler tells alike: the host hands RxJava that one, as the app's class loader lives.
     */
    private val rxSchedulers by lazy {
        RxJavaPlugins.getInstance().registerSchedulersHook(object : RxJavaSchedulersHook() {
            override fun getComputationScheduler() = Schedulers.immediate()
            override fun getIOScheduler() = Schedulers.immediate()
            override fun getNewThreadScheduler() = Schedulers.immediate()
        })
    }

    /**
     * The device's Android Keystore, which Robolectric leaves out: AES keys made by alias and kept
     * in memory, for the app's stored password.
     */
    val keyStore by lazy {
        Security.addProvider(object : Provider("AndroidKeyStore", "1.0", "the host's keys") {
            init {
                put("KeyStore.AndroidKeyStore", MemoryKeyStore::class.java.name)
                put("KeyGenerator.AES", MemoryKeyGenerator::class.java.name)
            }
        })
    }

    /**
     * Creates the VPN engine's service and hands its binder to the app's bindService, as the
     * system would for a service in the app's process; readies RxJava for ConnectActivity's taps.
     */
    fun bindVpnService() {
        rxSchedulers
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
    fun until(steps: Int = 3000, condition: () -> Boolean) {
        repeat(steps) {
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
        keyStore
        bindVpnService()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return follow(HelpDeskStub.launch<Activity>(launcher).get())
    }

    /**
     * Follows the activities started from here on, each created and shown as the system would,
     * until none starts within ten seconds of the looper's clock; answers the last one.
     */
    fun follow(from: Activity): Activity {
        var screen = from
        while (true) {
            val next = try { next(1000) } catch (e: AssertionError) { return screen }
            screen = HelpDeskStub.launch<Activity>(next).get()
        }
    }

    /** The next activity started from here on, waited for while the looper's clock moves. */
    fun next(steps: Int = 3000): Intent {
        var next: Intent? = null
        until(steps) { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    /**
     * Starts the app and signs in on the login screen it leads to, as a person would: types the
     * username and password and taps Sign in. Answers the screen that follows.
     */
    fun signIn(username: String, password: String): Activity = signIn(start() as LoginActivity, username, password)

    fun signIn(login: LoginActivity, username: String, password: String): Activity {
        tapSignIn(login, username, password)
        return follow(login)
    }

    fun tapSignIn(login: LoginActivity, username: String, password: String) {
        login.findViewById<EditText>(R.id.txtUsername).setText(username)
        login.findViewById<EditText>(R.id.txtPassword).setText(password)
        login.findViewById<Button>(R.id.btnLogin).performClick()
    }

    /** Signs in from the start with paula's account, made paid by the test's own call on the stub. */
    fun paidSignIn(trial: Boolean = false): ConnectActivity {
        accounts.setSubscription("paula", true, false, trial)
        return signIn("paula", "tunnel-4-paula") as ConnectActivity
    }

    /** The VPN engine's state and the stub's accounts outlive a test: leaves the tunnel down, and paula unpaid. */
    fun disconnectedAndUnpaid() {
        ApplicationController.getInstance().disconnectIfConnected()
        shadowOf(Looper.getMainLooper()).idle()
        accounts.setSubscription("paula", false, false, true)
    }

    /** Runs the block with the account API down (its URL at a port nothing listens on), then restores it. */
    fun <T> accountsDown(block: () -> T): T {
        val url = accounts.url()
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("elmedex.api.url", "http://127.0.0.1:$port/api/")
        try {
            return block()
        } finally {
            System.setProperty("elmedex.api.url", url)
        }
    }
}

/** The host's Android Keystore: the keys its generator made, by alias. */
class MemoryKeyStore : KeyStoreSpi() {
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
    override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
    override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
    override fun engineAliases() = Collections.enumeration(keys.keys)
    override fun engineSize() = keys.size
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineGetCreationDate(alias: String): Date? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineStore(stream: OutputStream, password: CharArray?) = throw UnsupportedOperationException()

    companion object {
        val keys = mutableMapOf<String, SecretKey>()
    }
}

/** Makes a 256-bit AES key under the alias of the app's KeyGenParameterSpec. */
class MemoryKeyGenerator : KeyGeneratorSpi() {
    private lateinit var alias: String

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
        alias = (params as KeyGenParameterSpec).keystoreAlias
    }

    override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException()
    override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException()
    override fun engineGenerateKey(): SecretKey =
        SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { MemoryKeyStore.keys[alias] = it }
}
