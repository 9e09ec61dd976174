/*
 * Wires up the survey screen. setupViews binds the activity's view fields and builds the
 * object-type dropdown, preset to shipping unit. It also connects the status dropdown and the
 * back, finish, camera and manual-input buttons. The hardware scanner, the camera activity and the
 * manual dialog all end in onScan; the first two post to the UI thread first. loadStatusCodes
 * follows paged API results and then appends a "None" entry, and the dropdown adapter and
 * statusCodes share that one list, so a clicked position indexes straight into statusCodes.
 */
package com.belratro.dockinventory.surveyActivity

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.belratro.core.CameraBarCodeScannerActivityCallbackManager
import com.belratro.core.CameraBarcodeScannerActivity
import com.belratro.core.Http
import com.belratro.dockinventory.R
import com.belratro.dockinventory.StatusCodeAdapter
import com.belratro.dockinventory.SurveyActivity
import com.belratro.dockinventory.dialogs.ManualInputDialog
import com.belratro.dockinventory.models.StatusCode
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout

/**
 * Must run before updateStatusHeader, isOrderMode or the loader functions are used, since they
 * read the fields assigned here.
 */
fun SurveyActivity.setupViews() {
    statusDropdown = findViewById(R.id.status_code_dropdown)
    statusInput = findViewById(R.id.status_code_input)
    statusHeaderTxt = findViewById(R.id.status_header_txt)
    objectTypeDropdown = findViewById(R.id.object_type_dropdown)
    objectTypeInput = findViewById(R.id.object_type_input)
    cardList = findViewById(R.id.survey_card_list)
    finishBtn = findViewById(R.id.finish_survey_btn)
    loader = findViewById(R.id.bigProgressBar)

    findViewById<Button>(R.id.back_btn).setOnClickListener {
        showCloseConfirm()
    }

    // Setup object type dropdown
    val objectTypeItems = listOf(
        getString(R.string.object_type_order),
        getString(R.string.object_type_shippingunit)
    )
    // getView inflates a new TextView on every call without reusing convertView, and shows an
    // empty string for a null item.
    val objectAdapter = object : ArrayAdapter<String>(this, R.layout.item_dropdown_text, objectTypeItems) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = LayoutInflater.from(context).inflate(R.layout.item_dropdown_text, parent, false) as TextView
            view.text = getItem(position) ?: ""
            return view
        }
    }
    objectTypeInput.setAdapter(objectAdapter)
    // Passing false skips filtering, so both options stay listed after the shipping-unit preset.
    objectTypeInput.setText(getString(R.string.object_type_shippingunit), false)

    widenDropDownToForm(statusInput, statusDropdown)
    widenDropDownToForm(objectTypeInput, objectTypeDropdown)

    // Setup status code dropdown
    statusInput.setOnItemClickListener { _, _, position, _ ->
        selectedStatusCode = statusCodes.getOrNull(position)
        updateStatusHeader()
    }
    // Sets the header once from whatever selectedStatusCode holds at setup time.
    updateStatusHeader()

    // Finish button
    finishBtn.setOnClickListener {
        showFinishConfirm()
    }

    // Camera scan FAB opens the camera scanner activity
    findViewById<FloatingActionButton>(R.id.camera_scan_fab).setOnClickListener {
        // The callback is set again on every tap, before the scanner starts, so the latest
        // registration receives the code; onScan touches views, so it runs on the UI thread.
        CameraBarCodeScannerActivityCallbackManager.setCallback { code ->
            runOnUiThread { onScan(code) }
        }
        startActivity(
            Intent(this, CameraBarcodeScannerActivity::class.java)
        )
    }

    // Manual input FAB - hidden by default (see SHOW_MANUAL_INPUT_BUTTON).
    // To re-enable, set SHOW_MANUAL_INPUT_BUTTON = true.
    val manualInputFab = findViewById<FloatingActionButton>(R.id.manual_input_fab)
    // Only the visibility changes; the click listener below is still attached.
    if (!SHOW_MANUAL_INPUT_BUTTON) {
        manualInputFab.visibility = View.GONE
    }
    manualInputFab.setOnClickListener {
        // Mirrors onScan's status check, but without the error sound, before the dialog is opened.
        if (selectedStatusCode == null) {
            Toast.makeText(this, getString(R.string.select_status_first), Toast.LENGTH_SHORT).show()
            return@setOnClickListener
        }
        val hint = if (isOrderMode()) getString(R.string.manual_input_hint_order) else getString(R.string.manual_input_hint_shippingunit)
        ManualInputDialog(this, hint) { code ->
            onScan(code)
        }.show()
    }
}

// Whether the manual input FAB is shown.
const val SHOW_MANUAL_INPUT_BUTTON = false

// Make the dropdown popup span the screen width minus 16dp margins on each side,
// positioned relative to the given anchor.
private fun SurveyActivity.widenDropDownToForm(
    input: MaterialAutoCompleteTextView,
    anchor: TextInputLayout
) {
    // Posting defers the work until the views are laid out, so getLocationOnScreen returns real
    // coordinates. Example: density 2.0 and a width of 1080px give a 32px margin and a 1016px
    // popup. With the anchor at x=48, the offset is 32-48 = -16, so the popup starts 32px from the
    // screen edge.
    input.post {
        val marginPx = (16 * resources.displayMetrics.density).toInt()
        val screenWidth = resources.displayMetrics.widthPixels
        val anchorLocation = IntArray(2)
        anchor.getLocationOnScreen(anchorLocation)
        input.dropDownWidth = screenWidth - (marginPx * 2)
        input.dropDownHorizontalOffset = marginPx - anchorLocation[0]
    }
}

fun SurveyActivity.updateStatusHeader() {
    val code = selectedStatusCode
    // With nothing selected the header shows an empty string.
    statusHeaderTxt.text = code?.code ?: ""
    val colorInt = code?.colorInt
    if (colorInt == null) {
        // No colour: transparent background with dark text
        statusHeaderTxt.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        statusHeaderTxt.setTextColor(ContextCompat.getColor(this, com.belratro.core.R.color.dark))
    } else {
        statusHeaderTxt.backgroundTintList = ColorStateList.valueOf(colorInt)
        statusHeaderTxt.setTextColor(Color.WHITE)
    }
}

fun SurveyActivity.isOrderMode(): Boolean {
    // The mode follows the localized label text, so it compares against the string in the current
    // language.
    return objectTypeInput.text.toString() == getString(R.string.object_type_order)
}

fun SurveyActivity.registerScanner() {
    // Null results from the scanner are ignored, and no scan is triggered.
    scanner.register { code ->
        if (code != null) {
            runOnUiThread { onScan(code) }
        }
    }
}

fun SurveyActivity.loadStatusCodes() {
    // Requests only shipping-unit status codes marked usable in the dock inventory app, starting
    // with an empty list that every page appends to.
    val url = Uri.parse("$rootUrl/api/v1/generic/status/?resources__resource=SHIPPINGUNIT&usable_in_dock_inventory_app=true").toString()
    val accumulate = ArrayList<StatusCode>()
    fetchStatusCodePage(this, accumulate, url)
}

private fun SurveyActivity.fetchStatusCodePage(
    activity: SurveyActivity,
    accumulate: ArrayList<StatusCode>,
    url: String
) {
    // Recursive paging: each page adds its parsed codes to the shared list and follows
    // pagination.next. Paging stops when next is absent, empty or the text "null", and only then
    // is the dropdown filled. On error, codes from pages already read are kept.
    Http.makeApiGETRequest(
        activity,
        url,
        { json ->
            val results = json.optJSONArray("results")
            if (results != null) {
                for (i in 0 until results.length()) {
                    // Entries for which fromJson returns null are skipped rather than stopping the
                    // page.
                    StatusCode.fromJson(results.getJSONObject(i))?.let { accumulate.add(it) }
                }
            }
            val nextUrl = json.optJSONObject("pagination")?.optString("next")
            if (!nextUrl.isNullOrEmpty() && nextUrl != "null") {
                fetchStatusCodePage(activity, accumulate, nextUrl)
            } else {
                applyStatusCodesToDropdown(accumulate, activity)
            }
        },
        { error ->
            Toast.makeText(
                activity,
                Http.getErrorMsg(activity, error, "Status codes"),
                Toast.LENGTH_SHORT
            ).show()
            // Still wire up the "None" option so the user can pick it even if the list failed
            applyStatusCodesToDropdown(accumulate, activity)
        }
    )
}

private fun applyStatusCodesToDropdown(accumulate: ArrayList<StatusCode>, activity: SurveyActivity) {
    // "None" is appended after all fetched codes, so it is always the last dropdown entry, even
    // when the request failed and the list is otherwise empty.
    val noneOption = StatusCode.none(activity.getString(R.string.status_none))
    accumulate.add(noneOption)
    // statusCodes and the adapter hold the same list instance, which keeps dropdown positions and
    // selectedStatusCode lookups aligned.
    activity.statusCodes = accumulate
    val adapter = StatusCodeAdapter(activity, accumulate)
    activity.statusInput.setAdapter(adapter)
}

fun SurveyActivity.showLoader() {
    // Scan.kt pairs each showLoader with a hideLoader on every shown exit of a scan.
    loader.visibility = View.VISIBLE
}

fun SurveyActivity.hideLoader() {
    loader.visibility = View.GONE
}
