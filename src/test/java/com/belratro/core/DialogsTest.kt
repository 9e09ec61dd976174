/*
 * Exercises the library's dialogs under Robolectric against a local backend. It covers the paged
 * choosing dialog, the chain of app-attribute dialogs with required checks and upload, the file
 * and hidden attribute types, the VAS dialog at order and line level, and the confirm dialog.
 * start() builds a new backend per test, saves the token and root URL, and builds a plain
 * activity; stop() shuts the backend down. Dialogs come from ShadowDialog.getLatestDialog and are
 * driven by clicks and direct listener calls, and uploads are checked through the requests the
 * backend recorded.
 */
package com.belratro.core

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.belratro.core.AppAttributes.AppAttributeShow
import com.belratro.core.AppAttributes.AppAttributesManager
import com.belratro.core.Dialogs.ChoosingDialog
import com.belratro.core.Dialogs.ConfirmDialog
import com.belratro.core.VAS.VASActivity
import com.belratro.core.VAS.VASManager
import com.belratro.core.VAS.VASTrigger
import com.belratro.core.models.CodeItem
import com.belratro.dockinventory.AppTestSupport
import com.belratro.dockinventory.AppTestSupport.idle
import com.belratro.dockinventory.AppTestSupport.key
import com.belratro.dockinventory.AppTestSupport.prefs
import com.google.android.material.textfield.TextInputLayout
import java.util.UUID
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DialogsTest {
    private lateinit var backend: Backend
    private lateinit var activity: AppCompatActivity

    @Before
    fun start() {
        // Preferences are written before the activity is built and before Http.init runs, so the
        // dialogs' requests go to this test's backend.
        backend = AppTestSupport.backend()
        prefs().edit().putString(key(R.string.saved_token_key), AppTestSupport.TOKEN)
            .putString(key(R.string.saved_root_url_key), backend.rootUrl).commit()
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Http.init(activity)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Keeps only rows that have a name_txt, which leaves the trailing pagination row out of the
     * names.
     */
    private fun names(dialog: android.app.Dialog): List<String> {
        val list = dialog.findViewById<LinearLayout>(R.id.items_list)
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView?>(R.id.name_txt)?.text?.toString() }
    }

    /**
     * A transparent ColorDrawable serves as the icon. The dialog is shown before it is returned,
     * so its views are ready for findViewById.
     */
    private fun choosing(selected: String?, allowEmpty: Boolean, url: String = "/api/v1/warehouse/warehouse/", onSuccess: (CodeItem?) -> Unit) =
        ChoosingDialog(activity, selected, "warehouse", ColorDrawable(0), url, { CodeItem.fromJson(it) }, onSuccess, allowEmpty)
            .also { it.show() }

    @Test
    fun choosingDialogListsPreselectsPagesAndReturnsTheTappedItem() {
        var chosen: CodeItem? = null
        // Preselecting the second warehouse's id leaves confirm enabled before any tap.
        val dialog = choosing("a0000000-0000-4000-8000-000000000002", false) { chosen = it }
        idle({ names(dialog).isNotEmpty() })
        assertEquals("Choose warehouse", dialog.findViewById<TextView>(R.id.header_title).text.toString())
        assertEquals(listOf("WH-NORTH", "WH-SOUTH"), names(dialog))
        assertTrue(dialog.findViewById<Button>(R.id.confirm_btn).isEnabled)
        // allowEmpty is false, so the empty button stays hidden.
        assertFalse(dialog.findViewById<Button>(R.id.empty_btn).isShown)

        val list = dialog.findViewById<LinearLayout>(R.id.items_list)
        // The pagination row is the last child of items_list. On page 1 its previous number shows
        // "-" and its next number shows "2".
        val paginator = list.getChildAt(list.childCount - 1)
        assertEquals("-", paginator.findViewById<TextView>(R.id.previous_number).text.toString())
        assertEquals("2", paginator.findViewById<TextView>(R.id.next_number).text.toString())
        paginator.findViewById<Button>(R.id.button_next).performClick()
        // Page 2 holds only WH-EAST. Its pager shows "1" as previous and disables next, since
        // there is no third page.
        idle({ names(dialog) == listOf("WH-EAST") })
        val second = list.getChildAt(list.childCount - 1)
        assertEquals("1", second.findViewById<TextView>(R.id.previous_number).text.toString())
        assertFalse(second.findViewById<Button>(R.id.button_next).isEnabled)

        // Tapping row 0 on page 2 replaces the preselection. Confirm then returns that row and
        // closes the dialog.
        list.getChildAt(0).performClick()
        dialog.findViewById<Button>(R.id.confirm_btn).performClick()
        assertEquals("WH-EAST", chosen!!.code)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun choosingDialogEmptyOptionAndLoadError() {
        // chosen starts non-null so that assertNull proves the empty button called onSuccess with
        // null.
        var chosen: CodeItem? = CodeItem(UUID.randomUUID(), "x")
        val dialog = choosing(null, true) { chosen = it }
        assertEquals("No warehouse", dialog.findViewById<Button>(R.id.empty_btn).text.toString())
        // Nothing is preselected, so confirm starts disabled.
        assertFalse(dialog.findViewById<Button>(R.id.confirm_btn).isEnabled)
        dialog.findViewById<Button>(R.id.empty_btn).performClick()
        assertNull(chosen)

        // An unknown path fails to load and shows "Could not load" followed by the name given to
        // the dialog.
        choosing(null, false, "/api/v1/nothing/") { }
        idle({ ShadowToast.getLatestToast() != null })
        assertEquals("Could not load warehouse", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Two groups for the order resource. The before group lists its attributes out of position
     * order and includes one unknown type. The after group holds a date attribute that the BEFORE
     * flow must not ask for.
     */
    private val groups = JSONArray("""[
        {"resource": "order", "preferences": {"show": "app_before"}, "attributes": [
          {"id": "b0000000-0000-4000-8000-000000000002", "code": "weight", "position": 2, "type": "float", "required": true,
           "translations": [{"language_code": "EN", "name": "Weight"}]},
          {"id": "b0000000-0000-4000-8000-000000000001", "code": "sealed", "position": 1, "type": "boolean",
           "translations": [{"language_code": "EN", "name": "Sealed", "description": "Is it sealed?"}]},
          {"id": "b0000000-0000-4000-8000-000000000003", "code": "bad", "position": 3, "type": "no such type"},
          {"id": "b0000000-0000-4000-8000-000000000004", "code": "colour", "position": 4, "type": "string",
           "translations": [{"language_code": "EN", "name": "Colour", "choices": ["red", "blue"]}]},
          {"id": "b0000000-0000-4000-8000-000000000005", "code": "checks", "position": 5, "type": "multiple_choice", "required": true,
           "translations": [{"language_code": "EN", "name": "Checks", "choices": ["doors", "roof"]}]}]},
        {"resource": "order", "preferences": {"show": "app_after"}, "attributes": [
          {"id": "b0000000-0000-4000-8000-000000000006", "code": "date", "position": 1, "type": "date"}]}]""")

    @Test
    fun appAttributeDialogsComeInPositionOrderCheckRequiredValuesAndUpload() {
        AppAttributesManager.setAppAttributesFromJson(groups)
        // The stored list keeps JSON order across both groups and drops the attribute whose type
        // is unknown.
        assertEquals(listOf("weight", "sealed", "colour", "checks", "date"), AppAttributesManager.attributes.map { it.code })

        var values: Map<String, Any?>? = null
        // Dialogs open in position order, so sealed (position 1) is asked before weight even
        // though weight is listed first.
        AppAttributesManager.showDialogsForAppAttributesWithResourceAndShow(activity, AppAttributeShow.BEFORE, "order") { values = it }
        var dialog = ShadowDialog.getLatestDialog()
        assertEquals("Sealed", dialog.findViewById<TextView>(R.id.app_attribute_header).text.toString())
        assertEquals("Is it sealed?", dialog.findViewById<TextView>(R.id.app_attribute_description).text.toString())
        dialog.findViewById<CheckBox>(R.id.boolean_value_input).isChecked = true
        dialog.findViewById<TextView>(R.id.close_btn).performClick()

        dialog = ShadowDialog.getLatestDialog()
        assertEquals("Weight", dialog.findViewById<TextView>(R.id.app_attribute_header).text.toString())
        // weight is required: closing with no value shows the fieldIsRequired toast and keeps the
        // dialog open.
        dialog.findViewById<TextView>(R.id.close_btn).performClick()
        assertEquals(activity.getString(R.string.fieldIsRequired), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<CustomTextInput>(R.id.text_value_input).setText("12.5")
        dialog.findViewById<TextView>(R.id.close_btn).performClick()

        dialog = ShadowDialog.getLatestDialog()
        val dropdown = dialog.findViewById<TextInputLayout>(R.id.dropdown)
        assertTrue(dropdown.isShown)
        (dropdown.editText as AutoCompleteTextView).onItemClickListener.onItemClick(null, null, 1, 0)
        dialog.findViewById<TextView>(R.id.close_btn).performClick()

        dialog = ShadowDialog.getLatestDialog()
        val recycler = dialog.findViewById<RecyclerView>(R.id.multichoice_recycler)
        // An explicit measure and layout give the RecyclerView its child rows, so getChildAt(1)
        // below finds the "roof" row.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1000, 1000)
        // checks is required too, so closing with nothing ticked leaves the dialog showing.
        dialog.findViewById<TextView>(R.id.close_btn).performClick()
        assertTrue(dialog.isShowing)
        recycler.getChildAt(1).findViewById<CheckBox>(R.id.choice_checkbox).isChecked = true
        dialog.findViewById<TextView>(R.id.close_btn).performClick()

        // Values are keyed by code. The number stays the text "12.5", the ticked choices come back
        // as a list, and the after-group date is absent.
        assertEquals(mapOf("sealed" to true, "weight" to "12.5", "colour" to "blue", "checks" to listOf("roof")), values)

        val orderId = UUID.randomUUID()
        AppAttributesManager.uploadAdditionalAttributes(activity, orderId, "order", values!!)
        idle({ backend.recorded.isNotEmpty() })
        // The recorded body carries object_id and the attributes as a JSON string, which is parsed
        // again to read colour.
        val body = backend.recorded[0].getJSONObject("body")
        assertEquals(orderId.toString(), body.getString("object_id"))
        assertEquals("blue", org.json.JSONObject(body.getString("attributes")).getString("colour"))
    }

    @Test
    fun aPhotoAttributeTakesAPictureAndAHiddenOneShowsNoInput() {
        AppTestSupport.forgetFileProviderRoots()
        // With CAMERA granted, the take-picture click below starts the capture activity for a
        // result.
        shadowOf(activity.application).grantPermissions(android.Manifest.permission.CAMERA)
        AppAttributesManager.setAppAttributesFromJson(JSONArray("""[{"resource": "trip", "preferences": {"show": "app_after"}, "attributes": [
            {"id": "b0000000-0000-4000-8000-000000000007", "code": "photo", "position": 1, "type": "file", "required": true},
            {"id": "b0000000-0000-4000-8000-000000000008", "code": "secret", "position": 2, "type": "hidden"}]}]"""))
        var values: Map<String, Any?>? = null
        AppAttributesManager.showDialogsForAppAttributesWithResourceAndShow(activity, AppAttributeShow.AFTER, "trip") { values = it }

        val photoDialog = ShadowDialog.getLatestDialog()
        // A file attribute hides the text input and offers the take-picture button instead.
        assertFalse(photoDialog.findViewById<CustomTextInput>(R.id.text_value_input).isShown)
        photoDialog.findViewById<TextView>(R.id.take_picture_btn).performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        // The capture intent carries an output URI whose authority is the package name plus
        // ".provider".
        val uri = capture.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!
        assertEquals("${activity.packageName}.provider", uri.authority)
        // The camera app writes the picture to the file behind that URI.
        java.io.File(activity.getExternalFilesDir(null), "images").listFiles()!!.single().outputStream().use {
            android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it)
        }
        // Delivering RESULT_OK completes the photo step, after which the hidden attribute's dialog
        // is the latest one.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)

        val hidden = ShadowDialog.getLatestDialog()
        assertFalse(hidden.findViewById<CheckBox>(R.id.boolean_value_input).isShown)
        hidden.findViewById<TextView>(R.id.close_btn).performClick()
        // The picture is stored as a JPEG data URI, and the hidden attribute is kept under its key
        // with a null value.
        assertTrue((values!!["photo"] as String).startsWith("data:image/jpeg;base64,"))
        assertTrue(values!!.containsKey("secret") && values!!["secret"] == null)
    }

    @Test
    fun vasDialogRowsWriteIntoTheActivitiesAndClosingPostsEachValue() {
        val line = "d0000000-0000-4000-8000-000000000001"
        // Builds one activity as JSON. The id digit fills the last character of each UUID, value
        // is the text "null", and order_line is quoted when a line id is given and JSON null
        // otherwise.
        fun vas(id: Int, type: String, trigger: String, lineId: String?, choices: String = "[]") = """
            {"id": "c0000000-0000-4000-8000-00000000000$id", "type__trigger": "$trigger", "type__type": "$type",
             "type__code": "V$id", "type_description": "", "value": "null", "type_choices": $choices,
             "type__id": "e0000000-0000-4000-8000-00000000000$id", "order_action": "f0000000-0000-4000-8000-000000000001",
             "order_line": ${lineId?.let { "\"$it\"" } ?: "null"}}"""
        // Five activities go in: three order-level before ones (text, boolean, text with choices),
        // one line-level float and one with the unknown trigger "someday".
        VASManager.setActivitiesFromJson(JSONArray("[${vas(1, "string", "before", null)}, ${vas(2, "boolean", "before", null)}, " +
            "${vas(3, "string", "before", null, "[\"a\", \"b\"]")}, ${vas(4, "float", "before", line)}, ${vas(5, "string", "someday", null)}]"))
        // The unknown trigger is dropped, leaving four.
        assertEquals(4, VASManager.getActivities().size)
        // typeChoices survives a toJson and fromJson round trip.
        assertEquals(listOf("a", "b"), VASActivity.fromJson(VASManager.getActivities()[2].toJson())!!.typeChoices)

        var done = false
        VASManager.showDialogForActivitiesWithTrigger(activity, VASTrigger.BEFORE, null) { done = true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("VAS - before order", dialog.findViewById<TextView>(R.id.vas_header).text.toString())
        val list = dialog.findViewById<ListView>(R.id.vas_listview)
        // Rows are built straight from the adapter rather than from laid-out children. Only the
        // three order-level activities are listed, so index 2 is the choice row.
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        rows[0].findViewById<CustomTextInput>(R.id.text_value_input).setText("hello")
        rows[1].findViewById<CheckBox>(R.id.boolean_value_input).isChecked = true
        (rows[2].findViewById<TextInputLayout>(R.id.dropdown).editText as AutoCompleteTextView).onItemClickListener.onItemClick(null, null, 1, 0)
        // Closing posts one request per row, three here, each to the order action's add_vas path,
        // and then runs the done callback.
        dialog.findViewById<TextView>(R.id.close_btn).performClick()
        idle({ backend.recorded.size == 3 })

        assertTrue(done)
        assertEquals(listOf("hello", "true", "b"), backend.recorded.map { it.getJSONObject("body").getString("value") })
        assertTrue(backend.recorded.all { it.getString("path") == "/api/v1/orders/orderaction/f0000000-0000-4000-8000-000000000001/add_vas/" })

        // Passing the line's UUID selects the activity bound to that line, so the single row is
        // the float one and its post goes to the orderline path.
        VASManager.showDialogForActivitiesWithTrigger(activity, VASTrigger.BEFORE, UUID.fromString(line)) { }
        val lineDialog = ShadowDialog.getLatestDialog()
        assertEquals("VAS - before line", lineDialog.findViewById<TextView>(R.id.vas_header).text.toString())
        val lineList = lineDialog.findViewById<ListView>(R.id.vas_listview)
        val number = lineList.adapter.getView(0, null, lineList).findViewById<CustomTextInput>(R.id.text_value_input).text
        // replace swaps whatever the row's field holds for "2.5" instead of appending to it.
        number.replace(0, number.length, "2.5")
        lineDialog.findViewById<TextView>(R.id.close_btn).performClick()
        idle({ backend.recorded.size == 4 })
        assertEquals("/api/v1/orders/orderline/$line/add_vas/", backend.recorded[3].getString("path"))
        assertEquals("2.5", backend.recorded[3].getJSONObject("body").getString("value"))
    }

    @Test
    fun confirmDialogRunsItsActionOnlyOnConfirm() {
        var confirmed = 0
        // Closing without confirming dismisses the dialog and leaves the counter at 0. A second
        // dialog's confirm then raises it to 1.
        val dialog = ConfirmDialog(activity, "Title", "Sure?", "Yes do it") { confirmed++ }.also { it.show() }
        assertEquals("Yes do it", dialog.findViewById<Button>(R.id.confirm_btn).text.toString())
        dialog.findViewById<Button>(R.id.close_btn).performClick()
        assertEquals(0, confirmed)
        assertFalse(dialog.isShowing)
        ConfirmDialog(activity, "Title", "Sure?", "Yes") { confirmed++ }.also { it.show() }
            .findViewById<Button>(R.id.confirm_btn).performClick()
        assertEquals(1, confirmed)
    }
}
