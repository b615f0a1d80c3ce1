package com.melvinia.beacon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Looper
import android.support.v4.content.FileProvider
import com.melvinia.beacon.internal.api.BeaconRemoteApi
import com.melvinia.beacon.di.KoinInitialiser
import com.melvinia.beacon.internal.api.BeaconUiApiService
import com.melvinia.beacon.internal.common.BeaconFileProvider
import com.melvinia.beacon.internal.common.cookies.CookieStore
import com.melvinia.beacon.internal.core.api.BeaconApiService
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder
import com.melvinia.beacon.internal.core.api.DeviceIdInterceptor
import com.melvinia.beacon.internal.core.api.SDKIdentifierInterceptor
import com.melvinia.beacon.internal.core.api.UserAgentInterceptor
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The help-desk stub server of stubs/helpdesk, started once for the test run, with the SDK's base
 * URLs pointed at it.
 */
object HelpDeskStub {

    val url: String by lazy {
        System.getProperty("beacon.api.url") ?: start()
    }

    private fun start(): String {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(java, "stubs/helpdesk/HelpDeskServer.java", "0", "stubs/helpdesk/helpdesk.json")
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val url = process.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
        System.setProperty("beacon.api.url", url)
        System.setProperty("beacon.cdn.url", url)
        return url
    }

    /**
     * The API client as the app's Koin graph builds it, pointed at the stub server.
     */
    internal fun remoteApi(context: Context, datastore: BeaconDatastore, cookies: CookieDatastore): BeaconRemoteApi {
        url
        val client = BeaconOkHttpClientBuilder().withDebugTimeouts(false).withLogsEnabled(false)
            .withCookieInterceptor(DocsCookieInterceptor(cookies))
            .withUserAgentInterceptor(UserAgentInterceptor(context)).withSDKIdentifierInterceptor(SDKIdentifierInterceptor())
            .withDeviceIdInterceptor(DeviceIdInterceptor(datastore)).build()
        return BeaconRemoteApi(
            datastore, BeaconUiApiService.createService(client), BeaconApiService.create(client), CookieStore(cookies)
        )
    }

    /**
     * Runs a suspending call as the app does, off the main thread, while the main looper delivers
     * the HTTP callbacks.
     */
    fun <T> await(call: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { call() }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return runBlocking { result.await() }
    }

    /**
     * Robolectric gives each test a new Application, while the SDK keeps its Koin graph, and the
     * Context in it, for the life of the process. Forgetting the graph lets the next screen start it
     * on this test's Application, so what the SDK starts through that Context reaches this test.
     */
    fun freshKoin() {
        KoinInitialiser.KoinSingleton::class.java.getDeclaredField("koinApplication")
            .apply { isAccessible = true }.set(null, null)
        stopKoin()
    }

    /**
     * Calls the stub server's API of YOUR_BEACON_ID as the customer with this e-mail, to seed or
     * read what the SDK shows and sends; answers the Resource-ID header, else the body.
     */
    fun call(email: String, method: String, path: String, body: RequestBody? = null): String {
        val request = Request.Builder().url(url + "YOUR_BEACON_ID/" + path)
            .header("Authorization", "Beacon Email=$email,DeviceId=test-device").method(method, body).build()
        OkHttpClient().newCall(request).execute().use { response ->
            check(response.isSuccessful) { "$method $path: ${response.code()}" }
            return response.header("Resource-ID") ?: response.body()!!.string()
        }
    }

    /**
     * Idles the main looper until the condition holds, while the app's calls to the stub server
     * complete on their own threads.
     */
    fun until(condition: () -> Boolean) {
        repeat(2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("the condition did not come true")
    }

    /**
     * The next activity started through the application, waited for while the main looper runs.
     */
    fun started(): Intent {
        var intent: Intent? = null
        until { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /**
     * The activity the started intent names, created and shown as the system would.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> launch(intent: Intent): ActivityController<T> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup()

    /**
     * FileProvider keeps the roots of an authority in a static map, made with the data folder of
     * the first test that used it, while Robolectric gives each test its own: tests that share
     * files through BeaconFileProvider forget the roots and attach a provider for this test's.
     */
    fun freshFileProvider() {
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .let { (it.get(null) as MutableMap<*, *>).clear() }
        Robolectric.buildContentProvider(BeaconFileProvider::class.java).create(ProviderInfo().apply {
            authority = "com.elmedex.elmedex.hs.beacon.attachmentsProvider"
            grantUriPermissions = true
        })
    }
}
