package com.belratro.dockinventory

import android.content.Context
import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import backend.Backend
import org.robolectric.shadows.ShadowLooper

/** The backend stand-in in-process and the session extras that the login app hands over. */
object AppTestSupport {
    const val TOKEN = "test-token"
    const val EMAIL = "dock@example.com"

    fun backend(): Backend = Backend(0, TOKEN, EMAIL).start()

    val context: Context get() = RuntimeEnvironment.getApplication()

    fun key(id: Int): String = context.getString(id)

    fun sessionIntent(rootUrl: String?, token: String? = TOKEN, expiry: String? = null): Intent =
        Intent(context, MainActivity::class.java)
            .putExtra(key(com.belratro.core.R.string.saved_account_key), "acme")
            .putExtra(key(com.belratro.core.R.string.saved_email_key), EMAIL)
            .putExtra(key(com.belratro.core.R.string.saved_token_key), token)
            .putExtra(key(com.belratro.core.R.string.saved_root_url_key), rootUrl)
            .putExtra(key(com.belratro.core.R.string.saved_session_expiry_key), expiry)
            .putExtra(key(com.belratro.core.R.string.default_printer_key), "printer-1")
            .putExtra(key(com.belratro.core.R.string.saved_device_id), "device-1")
            .putExtra(key(com.belratro.core.R.string.saved_interface_language_key), "en")
            .putExtra(key(com.belratro.core.R.string.hide_onscreen_keyboard_key), true)

    /** MainActivity as the login app starts it, with the camera permission already granted. */
    fun launchMain(intent: Intent): MainActivity {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** FileProvider caches its roots across tests, while Robolectric gives each test new folders. */
    fun forgetFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    fun prefs() = context.getSharedPreferences(key(com.belratro.core.R.string.preference_file_key), Context.MODE_PRIVATE)

    /** Lets Volley's network threads answer, then runs what they posted to the main looper. */
    fun idle(condition: () -> Boolean = { false }, timeoutMs: Long = 10000) {
        val end = System.currentTimeMillis() + timeoutMs
        do {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        } while (!condition() && System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
    }
}
