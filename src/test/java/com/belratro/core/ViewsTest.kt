/*
 * Exercises the shared UI pieces under Robolectric: activity language, session expiry, custom
 * views and drawables, date and time pickers, photo capture and the device SDK wrappers. Most
 * tests host a view in a bare activity from activity() and read its state back through views,
 * Robolectric shadows or reflection on private fields. Pixel checks run in native graphics mode so
 * that drawing produces real pixels. The dialog flows idle the main looper after each button so
 * that posted work runs before the next step.
 */
package com.belratro.core

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.provider.MediaStore
import android.text.InputType
import android.text.TextPaint
import android.util.Base64
import android.widget.Button
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.belratro.dockinventory.AppTestSupport
import com.belratro.dockinventory.AppTestSupport.key
import com.belratro.dockinventory.AppTestSupport.launchMain
import com.belratro.dockinventory.AppTestSupport.prefs
import com.belratro.dockinventory.MainActivity
import com.fendelin.autoid.sdk.SdkStatus
import com.fendelin.autoid.sdk.deviceinfo.DeviceInfo
import com.fendelin.autoid.sdk.deviceinfo.LicenceInfo
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowLooper
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ViewsTest {
    /**
     * Builds a bare AppCompatActivity through its full setup lifecycle; it serves only as the
     * context and window for the views under test.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun aBaseActivityShowsItsStringsInTheSavedLanguage() {
        // MainActivity saves the language; the next screen opens in it.
        launchMain(AppTestSupport.sessionIntent("http://127.0.0.1:1").putExtra(key(R.string.saved_interface_language_key), "nl"))
        // The new MainActivity reads the saved "nl" and shows Dutch text on its start button.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Inventarisatie starten", main.findViewById<Button>(com.belratro.dockinventory.R.id.start_survey_btn).text.toString())

        prefs().edit().remove(key(R.string.saved_interface_language_key)).commit()
        val context = AppTestSupport.context
        // With no saved language, setLocale returns the same context object instead of a wrapped
        // one.
        assertTrue(LocaleHelper.setLocale(context) === context)
    }

    @Test
    fun sessionTimeoutStartsExpiresAndClears() {
        val context = AppTestSupport.context
        // A length of 900 gives an expiry still ahead, while overwriting the stored expiry with
        // "1" makes it already passed.
        SessionTimeout.startSession(context, 900)
        assertFalse(SessionTimeout.isExpired(context))
        prefs().edit().putString(key(R.string.saved_session_expiry_key), "1").putString(key(R.string.saved_token_key), "t").commit()
        assertTrue(SessionTimeout.isExpired(context))
        // clearSession removes the token, and after that the session no longer counts as expired.
        SessionTimeout.clearSession(context)
        assertNull(prefs().getString(key(R.string.saved_token_key), null))
        assertFalse(SessionTimeout.isExpired(context))
        // A zero length stores no expiry at all.
        SessionTimeout.startSession(context, 0)
        assertNull(prefs().getString(key(R.string.saved_session_expiry_key), null))
    }

    @Test
    fun fullPageLoaderAnimatesOnlyWhileAttached() {
        val activity = activity()
        val loader = FullPageLoader(activity)
        // animatorSet is private, so reflection reads it; renaming the field breaks this test.
        val set = FullPageLoader::class.java.getDeclaredField("animatorSet").apply { isAccessible = true }
        val animator = set.get(loader) as android.animation.AnimatorSet
        activity.setContentView(loader)
        // Attaching the loader to a window starts the animation, and removing it stops the
        // animation.
        assertTrue(animator.isStarted)
        (loader.parent as FrameLayout).removeView(loader)
        assertFalse(animator.isStarted)
    }

    @Test
    fun infoCardLaysOutItsRowsAndTheTopRightText() {
        val activity = activity()
        val card = InfoCard(activity)
        // A LinkedHashMap keeps insertion order, which sets the row order.
        card.setValues(linkedMapOf("Order" to "ORD-1", "Reference number" to "R-9"))
        val layout = card.getChildAt(0) as ConstraintLayout
        val texts = (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() }
        // The children are all labels in order, then all values, not interleaved row by row.
        assertEquals(listOf("Order", "Reference number", "ORD-1", "R-9"), texts)
        val longest = layout.getChildAt(1).id
        // The value column starts at the end of the longest label, Reference number, and the
        // second row's label sits below the first value.
        assertEquals(longest, (layout.getChildAt(2).layoutParams as ConstraintLayout.LayoutParams).startToEnd)
        assertEquals(layout.getChildAt(2).id, (layout.getChildAt(1).layoutParams as ConstraintLayout.LayoutParams).topToBottom)
    }

    /**
     * Without a drawable nothing is painted. At 25% the top-right sample is painted and the
     * bottom-left is not, and at 100% a point near the top centre is painted.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun percentageDrawableViewDrawsOnlyItsShare() {
        val activity = activity()
        val view = PercentageDrawableView(activity)
        view.layout(0, 0, 100, 100)
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        assertEquals(0, Color.alpha(bitmap.getPixel(75, 25)))
        view.drawableResId = R.drawable.ball
        view.percentage = 25f
        // The same bitmap is reused, so each draw adds to what the earlier draws left.
        view.draw(Canvas(bitmap))
        assertTrue(Color.alpha(bitmap.getPixel(75, 25)) > 0)
        assertEquals(0, Color.alpha(bitmap.getPixel(25, 75)))
        view.percentage = 100f
        view.draw(Canvas(bitmap))
        assertTrue(Color.alpha(bitmap.getPixel(48, 10)) > 0)
    }

    /**
     * The paint asks for bold italic but the span's typeface is plain, so updateDrawState fakes
     * both styles: fake bold on, and a -0.25 skew for italic.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun customTypefaceSpanFakesTheStyleTheTypefaceLacks() {
        val paint = TextPaint()
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
        CustomTypefaceSpan(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)).updateDrawState(paint)
        assertTrue(paint.isFakeBoldText)
        assertEquals(-0.25f, paint.textSkewX)
    }

    /**
     * Each picker is a dialog opened by clicking the inner edit text. The main looper is idled
     * after each positive button so the chosen value, or the next dialog, is in place before it is
     * read.
     */
    @Test
    fun customTextInputPickersFillTheField() {
        val activity = activity()
        val input = CustomTextInput(activity)
        input.hint = "When"
        val field = input.findViewById<TextInputEditText>(R.id.text_input_edit_text)

        input.transformIntoDatePicker()
        field.performClick()
        var picker = ShadowDialog.getLatestDialog() as AlertDialog
        // DatePicker months are zero-based, so 11 is December, which gives 2026-12-24.
        picker.findViewById<DatePicker>(R.id.datePicker).updateDate(2026, 11, 24)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("2026-12-24", input.text.toString())

        input.transformIntoDateTimePicker()
        field.performClick()
        picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Month 0 is January. Date-time mode opens a time dialog after the date dialog, and minute
        // 5 is zero-padded to 09:05.
        picker.findViewById<DatePicker>(R.id.datePicker).updateDate(2027, 0, 2)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        picker = ShadowDialog.getLatestDialog() as AlertDialog
        picker.findViewById<TimePicker>(R.id.timePicker).apply { hour = 9; minute = 5 }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("2027-01-02 09:05", input.text.toString())

        // The input type, listener and text all reach the inner field, while the hint set on the
        // wrapper still reads back unchanged.
        input.changeInputType(InputType.TYPE_CLASS_NUMBER)
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.inputType)
        var changed = ""
        input.addTextChangedListener { changed = it.toString() }
        input.setText("42")
        assertEquals("42", changed)
        assertEquals("When", input.hint.toString())
    }

    /**
     * Subclass that keeps the encoded image the base class delivers on success; the string passed
     * up is the app's package name.
     */
    class CaptureActivity : CameraAppCompatActivity("com.belratro.dockinventory") {
        var captured: String? = null
        override fun onSuccessfulImageCapture(encoded: String) {
            captured = encoded
        }
    }

    /**
     * Request 200 denied shows a toast and starts nothing. When granted, it starts an
     * ACTION_IMAGE_CAPTURE intent for request code 1.
     */
    @Test
    fun capturedPhotosComeBackAsBase64JpegAndPermission200Captures() {
        AppTestSupport.forgetFileProviderRoots()
        val activity = Robolectric.buildActivity(CaptureActivity::class.java).setup().get()
        activity.onRequestPermissionsResult(200, arrayOf(android.Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        activity.onRequestPermissionsResult(200, arrayOf(android.Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        assertEquals(1, capture.requestCode)

        // A PNG is written at the path that the activity reads once the result arrives. The result
        // still begins with 0xFF 0xD8, so the activity re-encodes the file rather than passing its
        // bytes through.
        File(activity.externalCacheDir, "Image.jpg").outputStream().use {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        val jpeg = Base64.decode(activity.captured, Base64.DEFAULT)
        assertEquals(0xFF.toByte(), jpeg[0])
        assertEquals(0xD8.toByte(), jpeg[1])
        // toBitmap is an extension defined in the activity's scope, so it needs the with block.
        with(activity) { assertNotNull(activity.captured!!.toBitmap()) }
    }

    /**
     * DeviceInfo works without its service: a null context gives null, the OCR licence is not
     * permitted and there is no serial. releaseDeviceInfo must clear the private listener on its
     * private connection, which is read here by reflection.
     */
    @Test
    fun fendelinDeviceInfoAndScannerRunWithoutTheScannerService() {
        assertNull(DeviceInfo.createDeviceInfo(null))
        val info = DeviceInfo.createDeviceInfo(AppTestSupport.context)!!
        assertEquals(SdkStatus.NOT_PERMIT, info.getLicenceInfo(LicenceInfo(LicenceInfo.Type.OCR)))
        assertNull(info.serial)
        val connection = DeviceInfo::class.java.getDeclaredField("mConnect").apply { isAccessible = true }.get(info)
        info.releaseDeviceInfo()
        assertNull(connection.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(connection))

        // With the manufacturer set, a Scanner is built, registered and unregistered without the
        // scanner service present; the test passes as long as neither call throws.
        ShadowBuild.setManufacturer("Fendelin")
        val scanner = Scanner(AppTestSupport.context)
        scanner.register { }
        scanner.unregister()
        assertEquals("Fendelin", Build.MANUFACTURER)
    }
}
