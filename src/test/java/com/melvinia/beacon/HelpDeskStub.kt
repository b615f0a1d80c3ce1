package com.melvinia.beacon

import android.os.Looper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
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
}
