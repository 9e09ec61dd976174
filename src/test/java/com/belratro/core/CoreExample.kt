/*
 * Runs a scripted walk through the library under Robolectric. It saves a session in shared
 * preferences, starts a local backend and a themed activity, then plays the user through a
 * choosing dialog, four app-attribute dialogs and a VAS dialog. Each step takes the newest dialog
 * from ShadowDialog, sets a value as a user would and presses close, which opens the next dialog
 * or triggers an upload. Instead of asserting, it prints the chosen item and the requests the
 * backend recorded, waiting on the recorded count between steps. main runs the same class through
 * JUnitCore, so the example also works as a program.
 */
package com.belratro.core

import android.content.Context
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.belratro.core.AppAttributes.AppAttributeShow
import com.belratro.core.AppAttributes.AppAttributesManager
import com.belratro.core.Dialogs.ChoosingDialog
import com.belratro.core.VAS.VASManager
import com.belratro.core.VAS.VASTrigger
import com.belratro.core.models.CodeItem
import com.belratro.core.models.Order
import com.belratro.dockinventory.AppTestSupport.idle
import com.google.android.material.textfield.TextInputLayout
import java.util.UUID
import kotlin.system.exitProcess
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The core library's example: how a belratro app uses ChoosingDialog, app attributes and VAS against
 * the backend stand-in, in Robolectric. It does the caller's and the user's part only. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
class CoreExample {
    /**
     * Every dialog in this flow has a close_btn, and pressing it on the latest dialog is how each
     * step is finished.
     */
    private fun close() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.close_btn).performClick()

    @Test
    fun run() {
        // The token given to the backend is the same one saved in the session below.
        val backend = Backend(0, "example-token", "dock@example.com").start()
        val app = RuntimeEnvironment.getApplication()
        // The session, saved as MainActivity saves what the login app hands over.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
            .putString(app.getString(R.string.saved_token_key), "example-token")
            .putString(app.getString(R.string.saved_root_url_key), backend.rootUrl)
            .putString(app.getString(R.string.saved_email_key), "dock@example.com").commit()
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        // The theme is set on the bare activity before setup() creates it, so views inflated
        // afterwards, including the dialogs', use it.
        controller.get().setTheme(R.style.Theme_Belratro)
        val activity = controller.setup().get()
        Http.init(activity)

        // ChoosingDialog on the warehouse list: the user taps the second row and confirms.
        var chosen: CodeItem? = null
        // null selects nothing in advance. The path is relative, CodeItem.fromJson parses each
        // row, and the last lambda keeps the confirmed item.
        val choosing = ChoosingDialog(activity, null, "warehouse", ContextCompat.getDrawable(activity, R.drawable.ball)!!,
            "/api/v1/warehouse/warehouse/", { CodeItem.fromJson(it) }, { chosen = it }).also { it.show() }
        val rows = choosing.findViewById<LinearLayout>(R.id.items_list)
        // Rows arrive from a request, so the wait requires more than one child before row 1, the
        // second row, can be tapped.
        idle({ rows.childCount > 1 })
        rows.getChildAt(1).performClick()
        choosing.findViewById<Button>(R.id.confirm_btn).performClick()
        println("ChoosingDialog returned: ${chosen?.code} (${chosen?.id})")

        // App attributes asked before an order is handled: a check box, a number, a dropdown and a choice list.
        AppAttributesManager.setAppAttributesFromJson(JSONArray("""[{"resource": "order", "preferences": {"show": "app_before"}, "attributes": [
            {"id": "b0000000-0000-4000-8000-000000000001", "code": "sealed", "position": 1, "type": "boolean",
             "translations": [{"language_code": "EN", "name": "Sealed"}]},
            {"id": "b0000000-0000-4000-8000-000000000002", "code": "weight", "position": 2, "type": "float", "required": true,
             "translations": [{"language_code": "EN", "name": "Weight (kg)"}]},
            {"id": "b0000000-0000-4000-8000-000000000003", "code": "colour", "position": 3, "type": "string",
             "translations": [{"language_code": "EN", "name": "Colour", "choices": ["red", "blue"]}]},
            {"id": "b0000000-0000-4000-8000-000000000004", "code": "checks", "position": 4, "type": "multiple_choice", "required": true,
             "translations": [{"language_code": "EN", "name": "Checks", "choices": ["doors", "roof"]}]}]}]"""))
        val orderId = UUID.fromString("00000000-0000-4000-8000-000000000001")
        // The BEFORE dialogs for "order" open one after another. The final lambda gets the
        // collected values and uploads them against orderId.
        AppAttributesManager.showDialogsForAppAttributesWithResourceAndShow(activity, AppAttributeShow.BEFORE, "order") { values ->
            AppAttributesManager.uploadAdditionalAttributes(activity, orderId, "order", values)
        }
        // Position 1 opens first, so the latest dialog is the sealed check box.
        ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.boolean_value_input).isChecked = true
        close()
        // weight is required, so close would keep its dialog open without a value.
        ShadowDialog.getLatestDialog().findViewById<CustomTextInput>(R.id.text_value_input).text.append("12.5")
        close()
        val dropdown = ShadowDialog.getLatestDialog().findViewById<TextInputLayout>(R.id.dropdown).editText as AutoCompleteTextView
        // Calls the dropdown's listener directly with position 1, which picks "blue".
        dropdown.onItemClickListener.onItemClick(null, null, 1, 0)
        close()
        val choices = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.multichoice_recycler)
        // The recycler's rows appear only after the looper runs, so getChildAt(0) needs the drain
        // first. Row 0 is "doors", and the required choice list needs at least one ticked.
        ShadowLooper.idleMainLooper()
        choices.getChildAt(0).findViewById<CheckBox>(R.id.choice_checkbox).isChecked = true
        close()
        // Closing the last dialog passes the values to the upload, which becomes the first
        // recorded request.
        idle({ backend.recorded.size == 1 })
        backend.recorded.forEach { println("App attributes: the stand-in received ${it.getString("path")} ${it.getJSONObject("body")}") }

        // VAS activities come with the order; the user answers the ones asked after handling it.
        Order.fromJson(JSONObject("""{"id": "$orderId", "number": "ORD-1", "vas_activities": [
            {"id": "c0000000-0000-4000-8000-000000000001", "type__trigger": "after", "type__type": "float", "type__code": "PALLETS",
             "type_description": "Pallets wrapped", "value": "", "type_choices": [], "type__id": "e0000000-0000-4000-8000-000000000001",
             "order_action": "f0000000-0000-4000-8000-000000000001", "order_line": null},
            {"id": "c0000000-0000-4000-8000-000000000002", "type__trigger": "after", "type__type": "boolean", "type__code": "LABELS",
             "type_description": "", "value": "", "type_choices": [], "type__id": "e0000000-0000-4000-8000-000000000002",
             "order_action": "f0000000-0000-4000-8000-000000000001", "order_line": null}]}"""))
        // A null line id selects the order-level activities. Both activities here have the after
        // trigger and no order line, so both rows are listed.
        VASManager.showDialogForActivitiesWithTrigger(activity, VASTrigger.AFTER, null) { println("VAS dialog done") }
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.vas_listview)
        ShadowLooper.idleMainLooper()
        // Row 0 is the float activity and row 1 the boolean. Close then posts once per activity,
        // so the total with the attribute upload becomes three.
        list.getChildAt(0).findViewById<CustomTextInput>(R.id.text_value_input).text.append("2.5")
        list.getChildAt(1).findViewById<CheckBox>(R.id.boolean_value_input).isChecked = true
        close()
        idle({ backend.recorded.size == 3 })
        // drop(1) skips the attribute upload so that only the VAS posts print.
        backend.recorded.drop(1).forEach { println("VAS: the stand-in received ${it.getString("path")} ${it.getJSONObject("body")}") }
        backend.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Runs the class outside a test runner. Failures print their traces, and the exit
            // status is 0 only when every test passed.
            val result = JUnitCore.runClasses(CoreExample::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
