/*
 * Runs the app end to end for a person to watch, without asserting anything. It starts the
 * in-process backend and launches MainActivity with session extras that point at it. It then
 * prints every visible text on that screen, presses start, and reports which activity, if any,
 * opened within ten seconds. It is a Robolectric JUnit class so the Android framework is present.
 * main lets it run as a program whose exit code shows whether the run threw.
 */
package com.belratro.dockinventory

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import backend.Backend
import com.belratro.core.R as CoreR
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The start: runs the backend stand-in and the app in its host, Robolectric. It launches MainActivity
 * as the login app does, with the session extras, and prints what the screens show. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        val backend = Backend(0, "start-token", "dock@example.com").start()
        println("Backend stand-in at ${backend.rootUrl}")
        val app = RuntimeEnvironment.getApplication()
        // The extra keys are string resources, so each one is resolved through the application.
        fun key(id: Int) = app.getString(id)
        val intent = Intent(app, MainActivity::class.java)
            .putExtra(key(CoreR.string.saved_token_key), "start-token")
            .putExtra(key(CoreR.string.saved_root_url_key), backend.rootUrl)
            .putExtra(key(CoreR.string.saved_email_key), "dock@example.com")
            .putExtra(key(CoreR.string.saved_account_key), "acme")
            .putExtra(key(CoreR.string.saved_device_id), "device-1")
            .putExtra(key(CoreR.string.saved_interface_language_key), "en")
            .putExtra(key(CoreR.string.default_printer_key), "printer-1")
        // setup drives create, start and resume, so the layout exists before it is printed.
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("MainActivity shows:")
        print(main.window.decorView)

        main.findViewById<Button>(R.id.start_survey_btn).performClick()
        var opened: String? = null
        val end = System.currentTimeMillis() + 10000
        // The loop polls every 20 ms and drains the main looper so posted network replies run. It
        // stops as soon as a named activity start is found or ten seconds pass.
        while (opened == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            // generateSequence pops recorded starts until it meets null. Starts without a
            // component are dropped, and the first one with a class name is kept.
            opened = generateSequence { shadowOf(main).nextStartedActivity }.mapNotNull { it.component?.className }.firstOrNull()
        }
        println("Start opened: ${opened ?: "nothing"}")
        backend.stop()
    }

    private fun print(view: View) {
        // A view that is not visible is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        // Only text views with non-empty text are printed, each indented and labelled with its
        // class name.
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // JUnitCore runs the single run method. The exit code is 0 if it finished without an
            // exception and 1 otherwise.
            exitProcess(if (JUnitCore.runClasses(StartApp::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
