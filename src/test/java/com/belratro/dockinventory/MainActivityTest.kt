/*
 * Launches MainActivity under Robolectric the way the login app would, with session extras. It
 * checks that those extras are copied into shared preferences. A missing or expired session must
 * send the user to the login deep link and finish the screen. The start button may open the survey
 * only when the in-process backend accepts the token. Replies come back on Volley threads, so the
 * tests that press start poll with idle until a started activity or a re-enabled button shows up.
 * Every test that starts a backend stops it at its end.
 */
package com.belratro.dockinventory

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.belratro.core.R as CoreR
import com.belratro.dockinventory.AppTestSupport.EMAIL
import com.belratro.dockinventory.AppTestSupport.TOKEN
import com.belratro.dockinventory.AppTestSupport.idle
import com.belratro.dockinventory.AppTestSupport.key
import com.belratro.dockinventory.AppTestSupport.launchMain
import com.belratro.dockinventory.AppTestSupport.prefs
import com.belratro.dockinventory.AppTestSupport.sessionIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun sessionExtrasAreStoredAndTheScreenShowsTheVersion() {
        // This test builds the activity directly instead of through launchMain, so the camera
        // permission is not granted beforehand and the activity's own request can be seen below.
        val backend = AppTestSupport.backend()
        val activity = Robolectric.buildActivity(MainActivity::class.java, sessionIntent(backend.rootUrl)).setup().get()

        assertEquals(TOKEN, prefs().getString(key(CoreR.string.saved_token_key), null))
        assertEquals(EMAIL, prefs().getString(key(CoreR.string.saved_email_key), null))
        assertEquals(backend.rootUrl, prefs().getString(key(CoreR.string.saved_root_url_key), null))
        assertEquals("device-1", prefs().getString(key(CoreR.string.saved_device_id), null))
        assertTrue(prefs().getBoolean(key(CoreR.string.hide_onscreen_keyboard_key), false))
        assertEquals("Dock inventory v1.0.4", activity.findViewById<TextView>(R.id.sub_info_txt).text.toString())
        // Without a prior grant, the activity requests the camera permission during setup.
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        backend.stop()
    }

    @Test
    fun withoutATokenTheLoginLinkOpensAndTheScreenCloses() {
        // No backend is started here. With a null token the test expects the login deep link and a
        // finishing activity.
        val activity = launchMain(sessionIntent("http://127.0.0.1:1", token = null))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("belratro://login", started.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startOpensTheSurveyWhenTheBackendAnswers() {
        val backend = AppTestSupport.backend()
        val activity = launchMain(sessionIntent(backend.rootUrl))
        val start = activity.findViewById<Button>(R.id.start_survey_btn)

        start.performClick()
        // The button is disabled right after the click, while the reply is still pending, and is
        // enabled again once the reply has been handled.
        assertTrue(!start.isEnabled)
        // peekNextStartedActivity leaves the recorded start in place for the assertion that
        // follows.
        idle({ shadowOf(activity).peekNextStartedActivity() != null })

        assertEquals(SurveyActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(start.isEnabled)
        backend.stop()
    }

    @Test
    fun startShowsTheConnectionErrorWhenTheTokenIsRefused() {
        val backend = AppTestSupport.backend()
        // The backend refuses the token "wrong", so the start request ends in an error reply.
        val activity = launchMain(sessionIntent(backend.rootUrl, token = "wrong"))
        val start = activity.findViewById<Button>(R.id.start_survey_btn)

        start.performClick()
        // The button coming back to enabled marks that the error reply has been handled.
        idle({ start.isEnabled })

        assertEquals(activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast())
        // A null next activity shows that no survey was opened.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        backend.stop()
    }

    @Test
    fun anExpiredSessionIsClearedOnResumeAndSentToLogin() {
        // An expiry one second in the past is already stale when setup resumes the activity.
        val activity = launchMain(sessionIntent("http://127.0.0.1:1", expiry = (System.currentTimeMillis() - 1000).toString())
        )

        // The token, root URL and expiry are all removed from preferences before the redirect to
        // login.
        assertEquals(null, prefs().getString(key(CoreR.string.saved_token_key), null))
        assertEquals(null, prefs().getString(key(CoreR.string.saved_root_url_key), null))
        assertEquals(null, prefs().getString(key(CoreR.string.saved_session_expiry_key), null))
        assertEquals("belratro://login", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)
    }
}
