/*
 * Exercises SurveyActivity against the in-process backend. Each test first goes through
 * MainActivity's start button, so the survey gets the intent the app itself builds, then waits for
 * the status codes to load. Scans enter through the camera callback, a scanner broadcast or the
 * manual input dialog. Results are read from the backend's tables, the card list, the order popup
 * and the latest toast. Status history is matched by the unit's load_carrier__pk, which the
 * helpers look up from a load-carrier code. The default time zone is set to UTC before each test.
 */
package com.belratro.dockinventory

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.SoundPool
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belratro.core.CameraBarCodeScannerActivityCallbackManager
import com.belratro.core.CustomTextInput
import com.belratro.core.DummyScanner
import com.belratro.dockinventory.AppTestSupport.idle
import com.belratro.dockinventory.AppTestSupport.launchMain
import com.belratro.dockinventory.AppTestSupport.sessionIntent
import com.belratro.dockinventory.dialogs.ManualInputDialog
import com.belratro.dockinventory.dialogs.OrderDialog
import com.belratro.dockinventory.dialogs.ShippingUnitDialog
import backend.Backend
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import android.widget.AutoCompleteTextView
import java.io.File
import java.util.TimeZone
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SurveyActivityTest {
    /**
     * A new backend is created before each test and stopped after it.
     */
    private lateinit var backend: Backend
    private lateinit var controller: ActivityController<SurveyActivity>
    /**
     * The activity is read through the controller on each use, so it refers to whatever the
     * current test built.
     */
    private val activity get() = controller.get()

    @Before
    fun startBackend() {
        // UTC fixes how backend timestamps are formatted, so the history row times can be compared
        // as fixed strings.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        backend = AppTestSupport.backend()
    }

    @After
    fun stopBackend() = backend.stop()

    /** From MainActivity's start button to the survey screen with its status codes loaded. */
    private fun openSurvey() {
        val main = launchMain(sessionIntent(backend.rootUrl))
        main.findViewById<Button>(R.id.start_survey_btn).performClick()
        // MainActivity records the survey start only after the backend replies, so this waits for
        // it.
        idle({ shadowOf(main).peekNextStartedActivity() != null })
        // Robolectric does not start the next activity itself, so the recorded intent is replayed
        // into a new controller.
        controller = Robolectric.buildActivity(SurveyActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // The status codes arrive asynchronously. An empty list means the reply has not been
        // applied yet.
        idle({ activity.statusCodes.isNotEmpty() })
        // Both raw sounds are reported as loaded, so the activity's later plays can be checked
        // with soundPlayed.
        shadowOf(soundPool()).notifyResourceLoaded(R.raw.succes, true)
        shadowOf(soundPool()).notifyResourceLoaded(R.raw.fail, true)
    }

    /**
     * soundPool is a private field of SurveyActivity, so it is read by reflection. Renaming that
     * field breaks these tests.
     */
    private fun soundPool() =
        SurveyActivity::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(activity) as SoundPool

    private fun soundPlayed(id: Int) = shadowOf(soundPool()).wasResourcePlayed(id)

    private fun pick(code: String) {
        val position = activity.statusCodes.indexOfFirst { it.code == code }
        // The adapter position of the code is looked up in statusCodes. The listener is then
        // called with null views, as if a user had tapped that row.
        activity.statusInput.onItemClickListener.onItemClick(null, null, position, 0)
    }

    /**
     * Passing false to setText skips filtering, so the dropdown does not pop up while the mode
     * switches to order.
     */
    private fun orderMode() = activity.objectTypeInput.setText(activity.getString(R.string.object_type_order), false)

    /** A scan as the camera screen hands it on: through the callback that the camera button sets. */
    private fun scan(code: String, until: () -> Boolean = { activity.currentDialog?.isShowing == true }) {
        activity.findViewById<View>(R.id.camera_scan_fab).performClick()
        CameraBarCodeScannerActivityCallbackManager.executeCallback(code)
        // By default the helper waits for the order popup that a successful lookup opens. Tests
        // that expect a refusal pass their own condition instead.
        idle(until)
    }

    /**
     * Status rows are matched on object_uuid, which holds the unit's load_carrier__pk rather than
     * its code.
     */
    private fun history(loadCarrier: String) = backend.table("object_statuses").let { t ->
        (0 until t.length()).map { t.getJSONObject(it) }.filter { it.getString("object_uuid") == loadCarrier }
    }

    /**
     * first throws when no unit has that code, which fails the test at once.
     */
    private fun unit(code: String): JSONObject = backend.table("shipping_units").let { t ->
        (0 until t.length()).map { t.getJSONObject(it) }.first { it.getString("load_carrier__code") == code }
    }

    private fun card(index: Int) = activity.cardList.getChildAt(index)

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun popupUnits(): LinearLayout = activity.currentDialog!!.findViewById(R.id.shipping_units_container)

    /**
     * A popup row counts as highlighted when its card background equals the core primary_light
     * colour. The result is the rows' su_code_txt labels, such as "LC-0001 — PALLET".
     */
    private fun highlighted(): List<String> = popupUnits().let { c ->
        (0 until c.childCount).map { c.getChildAt(it) }
            .filter { (it as MaterialCardView).cardBackgroundColor.defaultColor == activity.getColor(com.belratro.core.R.color.primary_light) }
            .map { text(it, R.id.su_code_txt) }
    }

    @Test
    fun statusCodesOfEveryPageLoadWithNoneLastAndPickingOneColoursTheHeader() {
        openSurvey()

        // The codes from every page arrive in order, and the local None entry is appended last,
        // which makes five adapter rows.
        assertEquals(listOf("ARRIVED", "DAMAGED", "MISSING", "LOADED", "None"), activity.statusCodes.map { it.code })
        assertTrue(activity.statusCodes.last().isNone)
        assertEquals(5, activity.statusInput.adapter.count)
        // Shipping unit is the default object type, and the header stays empty until a status is
        // chosen.
        assertEquals(activity.getString(R.string.object_type_shippingunit), activity.objectTypeInput.text.toString())
        assertEquals("", activity.statusHeaderTxt.text.toString())

        pick("DAMAGED")
        assertEquals("DAMAGED", activity.statusHeaderTxt.text.toString())
        // The header is tinted with the colour the backend gives DAMAGED, and its text turns
        // white.
        assertEquals(Color.parseColor("#C62828"), activity.statusHeaderTxt.backgroundTintList!!.defaultColor)
        assertEquals(Color.WHITE, activity.statusHeaderTxt.currentTextColor)

        pick("None")
        // None has no colour, so the tint is transparent and the text falls back to the core dark
        // colour.
        assertEquals(Color.TRANSPARENT, activity.statusHeaderTxt.backgroundTintList!!.defaultColor)
        assertEquals(activity.getColor(com.belratro.core.R.color.dark), activity.statusHeaderTxt.currentTextColor)
    }

    @Test
    fun scanningAShippingUnitPostsTheStatusAddsACardAndOpensItsOrder() {
        openSurvey()
        pick("ARRIVED")

        // EXT-A1 is an external code, yet the lookup resolves it to unit LC-0001.
        scan("EXT-A1")

        // Exactly one row is posted for that unit. It carries the chosen code and a description
        // naming the unit.
        val posted = history(unit("LC-0001").getString("load_carrier__pk"))
        assertEquals(1, posted.size)
        assertEquals("ARRIVED", posted[0].getString("code"))
        assertEquals("Dock inventory: LC-0001", posted[0].getString("description"))
        assertEquals(1, activity.cardList.childCount)
        assertEquals("#1", text(card(0), R.id.card_number_txt))
        assertEquals("Shipping unit LC-0001", text(card(0), R.id.card_order_txt))
        assertEquals("External code: EXT-A1", text(card(0), R.id.card_external_code_txt))
        assertEquals("Status: ARRIVED", text(card(0), R.id.card_status_txt))
        // Only the shape of the time is checked, because it is the wall-clock time of the scan.
        assertTrue(text(card(0), R.id.card_time_txt).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertEquals(Color.parseColor("#2E7D32"), card(0).findViewById<View>(R.id.card_status_color_dot).backgroundTintList!!.defaultColor)
        // After the post, the popup of the unit's order opens. It lists three units, and only the
        // scanned one is highlighted.
        assertEquals("Order ORD-1001", text(activity.currentDialog!!.findViewById(R.id.popup_title), R.id.popup_title))
        assertEquals(3, popupUnits().childCount)
        assertEquals(listOf("LC-0001 \u2014 PALLET"), highlighted())
        assertTrue(soundPlayed(R.raw.succes))
    }

    @Test
    fun scanningAnOrderPostsTheStatusToEachUnitAndHighlightsThemAll() {
        openSurvey()
        pick("MISSING")
        orderMode()

        scan("ORD-1001")
        // The scan only waited for the popup, and the posts to the three units may still be in
        // flight, so this waits until LC-0003 has a row.
        idle({ history(unit("LC-0003").getString("load_carrier__pk")).isNotEmpty() })

        for (code in listOf("LC-0001", "LC-0002", "LC-0003")) {
            // last() is used because a unit can already carry earlier history. Only its newest row
            // has to be the new status.
            val last = history(unit(code).getString("load_carrier__pk")).last()
            assertEquals("MISSING", last.getString("code"))
            assertEquals("Dock inventory: order ORD-1001", last.getString("description"))
        }
        assertEquals("Order ORD-1001", text(card(0), R.id.card_order_txt))
        // An order card has no external code, so that line is gone.
        assertEquals(View.GONE, card(0).findViewById<View>(R.id.card_external_code_txt).visibility)
        assertEquals(3, highlighted().size)
    }

    @Test
    fun aScanIsRefusedWithoutAStatusAndAnUnknownCodeIsNotFound() {
        openSurvey()
        // The count is taken before any scan, so the end of the test can prove that none of the
        // refused scans posted a status.
        val before = backend.table("object_statuses").length()

        // Without a chosen status no popup opens, so this waits for the toast instead.
        scan("LC-0001", until = { ShadowToast.getLatestToast() != null })
        assertEquals(activity.getString(R.string.select_status_first), ShadowToast.getTextOfLatestToast())
        assertTrue(soundPlayed(R.raw.fail))
        // The refusal leaves the loader hidden.
        assertEquals(View.GONE, activity.loader.visibility)

        pick("ARRIVED")
        // For lookups that fail, the loader returning to gone marks that the reply has been
        // handled.
        scan("NOPE", until = { activity.loader.visibility == View.GONE })
        assertEquals("Shipping unit NOPE not found", ShadowToast.getTextOfLatestToast())

        orderMode()
        scan("ORD-404", until = { activity.loader.visibility == View.GONE })
        assertEquals("Order ORD-404 not found", ShadowToast.getTextOfLatestToast())
        // Across all three refusals the table keeps its length and no card is added.
        assertEquals(before, backend.table("object_statuses").length())
        assertEquals(0, activity.cardList.childCount)
    }

    @Test
    fun withTheBackendDownTheListKeepsNoneAndScansFindNothing() {
        openSurvey()
        pick("ARRIVED")
        // With the server stopped, the next lookup fails on the network. The test expects that
        // failure to be reported as not found.
        backend.stop()

        scan("LC-0001", until = { activity.loader.visibility == View.GONE })
        assertEquals("Shipping unit LC-0001 not found", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.cardList.childCount)

        // A second activity built without an intent still loads its status list. With the network
        // down, only the local None entry remains, and a toast names the failure.
        val again = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()
        idle({ again.statusCodes.isNotEmpty() })
        assertEquals(listOf("None"), again.statusCodes.map { it.code })
        assertEquals("Status codes: network error", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theNoneStatusLooksUpAndPlaysButPostsNothingAndAddsNoCard() {
        openSurvey()
        pick("None")

        scan("LC-0002")

        // LC-0002 keeps three rows, the same three its history dialog lists in a later test, so
        // None posted nothing.
        assertEquals(3, history(unit("LC-0002").getString("load_carrier__pk")).size)
        assertEquals(0, activity.cardList.childCount)
        // Even so, the success sound plays and the unit is highlighted in its order popup.
        assertTrue(soundPlayed(R.raw.succes))
        assertEquals(listOf("LC-0002 \u2014 BOX"), highlighted())
    }

    @Test
    fun theOrderPopupShowsTheOrderAndAUnitTapShowsItsWholeHistory() {
        openSurvey()
        pick("ARRIVED")
        scan("LC-0001")

        val dialog = activity.currentDialog!!
        // The info text holds several labelled lines. Each is checked with contains, so their
        // order and any extra lines do not matter. The message argument prints the whole text on
        // failure.
        val info = text(dialog.findViewById(R.id.order_info_txt), R.id.order_info_txt)
        assertTrue(info, info.contains("Number: ORD-1001") && info.contains("Client: ACME - Acme Trading") &&
            info.contains("Reference: PO-55") && info.contains("Status: IN_TRANSIT") && info.contains("Depot: Rotterdam depot"))
        val second = popupUnits().getChildAt(1)
        // LC-0002 has no external code, so its row hides that line, while the first row shows
        // EXT-A1.
        assertEquals(View.GONE, second.findViewById<View>(R.id.su_external_code_txt).visibility)
        assertEquals("ARRIVED", text(second, R.id.su_status_txt))
        assertEquals("External code: EXT-A1", text(popupUnits().getChildAt(0), R.id.su_external_code_txt))

        // Tapping a unit row opens a ShippingUnitDialog once its data arrives, hence the wait.
        second.performClick()
        idle({ ShadowDialog.getLatestDialog() is ShippingUnitDialog })
        val unitDialog = ShadowDialog.getLatestDialog()
        assertEquals("Shipping unit LC-0002", text(unitDialog.findViewById(R.id.popup_title), R.id.popup_title))
        // A missing external code is shown as a dash in the unit details.
        assertTrue(text(unitDialog.findViewById(R.id.unit_info_txt), R.id.unit_info_txt).contains("External code: -"))
        val rows = unitDialog.findViewById<LinearLayout>(R.id.statuses_container)
        assertEquals(3, rows.childCount)
        assertEquals("ARRIVED", text(rows.getChildAt(0), R.id.status_code_txt))
        // History times are printed as day-month-year and hours:minutes, in the UTC set before
        // each test.
        assertEquals("01-12-2026 07:15", text(rows.getChildAt(0), R.id.status_time_txt))
        assertEquals("Added by planner@example.com", text(rows.getChildAt(0), R.id.status_owner_txt))
        // The second row has no owner, so its owner line is hidden instead of showing an empty
        // label.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById<View>(R.id.status_owner_txt).visibility)
        assertEquals(View.GONE, unitDialog.findViewById<View>(R.id.no_statuses_txt).visibility)

        popupUnits().getChildAt(2).performClick()
        // Both dialogs have the same type, so the wait is for one that differs from the previous
        // dialog.
        idle({ (ShadowDialog.getLatestDialog() as? ShippingUnitDialog)?.let { it != unitDialog } == true })
        // The third unit has no history, so the placeholder shows.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.no_statuses_txt).visibility)
    }

    @Test
    fun anOrderWithoutUnitsShowsThePlaceholder() {
        openSurvey()
        pick("ARRIVED")
        orderMode()

        // ORD-1003 has no units. The list stays empty and the placeholder shows, while the order
        // details still load.
        scan("ORD-1003")

        assertEquals(0, popupUnits().childCount)
        assertEquals(View.VISIBLE, activity.currentDialog!!.findViewById<View>(R.id.no_units_txt).visibility)
        val info = text(activity.currentDialog!!.findViewById(R.id.order_info_txt), R.id.order_info_txt)
        assertTrue(info, info.contains("Client: CARGO - Cargo Ltd") && info.contains("Depot: Antwerp"))
    }

    @Test
    fun aPhotoTakenFromThePopupIsUploadedToTheOrder() {
        // This must run before the activity builds its FileProvider URI in this test.
        AppTestSupport.forgetFileProviderRoots()
        openSurvey()
        pick("ARRIVED")
        scan("LC-0001")

        activity.currentDialog!!.findViewById<Button>(R.id.take_picture_btn).performClick()
        // The take-picture button starts the camera for a result, with an output URI under the
        // app's provider authority.
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.belratro.dockinventory.provider", output.authority)

        // The camera app writes its picture to the given file and answers RESULT_OK.
        File(activity.externalCacheDir, "Image.jpg").outputStream().use {
            // A small 8 by 8 JPEG gives the cache file real image content for the upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Delivering RESULT_OK opens the file details dialog, which becomes the latest dialog.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        val details = ShadowDialog.getLatestDialog()
        val dropdown = details.findViewById<TextInputLayout>(com.belratro.core.R.id.file_type_dropdown).editText as AutoCompleteTextView
        // The dropdown's adapter appears only once the file types arrive, and there are three of
        // them.
        idle({ dropdown.adapter != null })
        assertEquals(3, dropdown.adapter.count)
        // Position 0 selects the first type, whose id the stored file carries below.
        dropdown.onItemClickListener.onItemClick(null, null, 0, 0)
        details.findViewById<CustomTextInput>(com.belratro.core.R.id.description_input).setText("Dock photo")
        details.findViewById<Button>(com.belratro.core.R.id.upload_btn).performClick()
        idle({ ShadowToast.getTextOfLatestToast() == activity.getString(R.string.picture_uploaded) })

        val file = backend.table("orders").getJSONObject(0).getJSONArray("files").getJSONObject(0)
        assertEquals("f1000000-0000-4000-8000-000000000001", file.getString("type"))
        assertEquals("Dock photo", file.getString("description"))
        // The stored file must be a base64 data URL with a PNG media type.
        assertTrue(file.getString("file").startsWith("data:image/png;base64,"))
    }

    @Test
    fun tappingACardReopensItsPopupWithTheSameHighlights() {
        openSurvey()
        pick("ARRIVED")
        scan("LC-0002")
        val first = activity.currentDialog!!
        // The popup is dismissed so that the card tap has to open a new one instead of finding the
        // old one showing.
        first.dismiss()

        card(0).performClick()

        // !== compares identity: the card builds a new dialog, which is showing and keeps the
        // scanned unit highlighted.
        assertTrue(activity.currentDialog !== first && activity.currentDialog!!.isShowing)
        assertEquals(listOf("LC-0002 \u2014 BOX"), highlighted())
    }

    @Test
    fun aHardwareScannerBroadcastReachesTheScanAndStopsWhenPaused() {
        // The manufacturer is set before the survey activity is built, and the activity chooses
        // its scanner from it.
        ShadowBuild.setManufacturer("Zebra Technologies")
        openSurvey()
        pick("ARRIVED")
        // The broadcast carries the scanned code under this extra key, with the action the
        // activity listens for.
        val scanIntent = Intent("com.belratro.SCAN").putExtra("com.symbol.datawedge.data_string", "LC-0003")

        activity.sendBroadcast(scanIntent)
        idle({ activity.cardList.childCount > 0 })
        assertEquals("Shipping unit LC-0003", text(card(0), R.id.card_order_txt))

        // After the pause, the same broadcast must leave the card count unchanged.
        controller.pause()
        // A short idle lets anything still pending settle before the count is taken.
        idle(timeoutMs = 1000)
        val cards = activity.cardList.childCount
        activity.sendBroadcast(scanIntent)
        idle(timeoutMs = 1000)
        assertEquals(cards, activity.cardList.childCount)
    }

    @Test
    fun anUnknownManufacturerFallsBackToTheDummyScanner() {
        ShadowBuild.setManufacturer("nobody")
        openSurvey()
        // With an unrecognised manufacturer, the scanner field holds a DummyScanner.
        assertTrue(activity.scanner is DummyScanner)
    }

    @Test
    fun closeAndFinishAskFirst() {
        openSurvey()
        // The back button asks first. Close keeps the activity open, and a second press followed
        // by confirm finishes it.
        activity.findViewById<Button>(R.id.back_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(com.belratro.core.R.id.close_btn).performClick()
        assertFalse(activity.isFinishing)
        activity.findViewById<Button>(R.id.back_btn).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(com.belratro.core.R.id.confirm_btn).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun finishClearsTheCardsAndCloses() {
        openSurvey()
        pick("ARRIVED")
        scan("LC-0001")
        activity.currentDialog!!.dismiss()

        activity.finishBtn.performClick()
        val confirm = ShadowDialog.getLatestDialog()
        // Finish uses the same confirm dialog, with its own message.
        assertEquals(activity.getString(R.string.confirm_finish_msg), text(confirm.findViewById(com.belratro.core.R.id.description_txt), com.belratro.core.R.id.description_txt))
        confirm.findViewById<Button>(com.belratro.core.R.id.confirm_btn).performClick()

        // Confirming empties both the surveyCards list and the visible cards before finishing.
        assertTrue(activity.surveyCards.isEmpty())
        assertEquals(0, activity.cardList.childCount)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun manualInputPassesTrimmedTextOnAndKeepsBlankInputOpen() {
        openSurvey()
        pick("ARRIVED")
        val fab = activity.findViewById<View>(R.id.manual_input_fab)
        // The manual input button is hidden here, yet performClick still runs its listener.
        assertEquals(View.GONE, fab.visibility)

        fab.performClick()
        val dialog = ShadowDialog.getLatestDialog() as ManualInputDialog
        val input = dialog.findViewById<CustomTextInput>(R.id.manual_input)
        // The hint follows the current object type, which is shipping unit here.
        assertEquals(activity.getString(R.string.manual_input_hint_shippingunit), input.hint.toString())
        input.setText("   ")
        dialog.findViewById<Button>(R.id.confirm_btn).performClick()
        // Text that is only whitespace is refused, and the dialog stays open.
        assertTrue(dialog.isShowing)

        input.setText("  LC-0001 ")
        // The surrounding spaces are trimmed, so LC-0001 is found and the dialog closes.
        dialog.findViewById<Button>(R.id.confirm_btn).performClick()
        assertFalse(dialog.isShowing)
        idle({ activity.currentDialog?.isShowing == true })
        assertEquals("Shipping unit LC-0001", text(card(0), R.id.card_order_txt))
    }
}
