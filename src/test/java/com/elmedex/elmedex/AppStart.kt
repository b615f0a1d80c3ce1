package com.elmedex.elmedex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.FileOutputStream
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * The program's start (README: build/start.sh). Starts both stub servers, launches SplashActivity in
 * Robolectric (the host) as the launcher does, lets it lead to its screen, writes that screen to
 * target/start.png and prints its visible texts. Given a username and a password, it then signs in
 * on the login screen as a person would, and shows what follows the same way (target/start-2.png).
 * It is not a test and does not run with the tests.
 */
object AppStart {

    @JvmStatic
    fun main(args: Array<String>) {
        // Robolectric loads the run in a class loader of its own: the arguments reach it as settings
        if (args.size == 2) {
            System.setProperty("start.username", args[0])
            System.setProperty("start.password", args[1])
        }
        val result = JUnitCore.runClasses(Run::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Run {
        @Test
        fun start() {
            val screen = AppHost.start()
            show(screen, "target/start.png")
            val username = System.getProperty("start.username")
            if (username != null && screen is LoginActivity) {
                show(AppHost.signIn(screen, username, System.getProperty("start.password")), "target/start-2.png")
            }
        }

        private fun show(screen: Activity, png: String) {
            val view = screen.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("${screen.javaClass.simpleName} (written to $png):")
            texts(view)
            ShadowToast.getTextOfLatestToast()?.let { println("  toast: $it") }
            ShadowToast.reset()
        }

        private fun texts(view: View) {
            if (!view.isShown) return
            if (view is TextView && (view.text.isNotEmpty() || !view.hint.isNullOrEmpty())) {
                val shown = view.transformationMethod?.getTransformation(view.text, view) ?: view.text
                println("  " + if (view.text.isNotEmpty()) shown else "[${view.hint}]")
            }
            if (view is ViewGroup) (0 until view.childCount).forEach { texts(view.getChildAt(it)) }
        }
    }
}
