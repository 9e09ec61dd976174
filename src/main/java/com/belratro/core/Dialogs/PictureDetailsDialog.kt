/*
 * Shows a picture given as base64 text, a description field and a file-type dropdown. The dropdown
 * entries come from a paged backend list for one resource, and the dropdown fills only after the
 * last page arrives. Tapping an entry stores it in selectedType. The upload button closes the
 * dialog and passes that type's id and the description text to onUpload. A failed page request
 * shows a toast and leaves the dropdown empty.
 */
package com.belratro.core.Dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.belratro.core.CustomTextInput
import com.belratro.core.Http
import com.belratro.core.R
import com.belratro.core.StringUtils
import com.google.android.material.textfield.TextInputLayout

/**
 * Shows a captured picture with a dropdown of the backend's file types for the resource and a
 * description field. Upload hands the chosen file type's id and the description to onUpload and
 * closes the dialog.
 */
class PictureDetailsDialog(
    private val activity: Activity,
    encodedImage: String,
    private val resource: String,
    private val onUpload: (type: String, description: String) -> Unit,
) : Dialog(activity) {

    /**
     * ArrayAdapter shows each item's toString, so the dropdown lists the codes while the id stays
     * behind for upload.
     */
    private class FileType(val id: String, val label: String) {
        override fun toString() = label
    }

    /**
     * Stays null until a dropdown item is tapped. Until then the upload handler sends an empty id.
     */
    private var selectedType: FileType? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_picture_details)
        window?.setLayout((activity.resources.displayMetrics.widthPixels * 0.92).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        // Everything after the first "base64," is decoded, so a data URI works. substringAfter
        // returns the whole string when the marker is absent, so bare base64 text works too.
        val bytes = Base64.decode(encodedImage.substringAfter("base64,"), Base64.DEFAULT)
        findViewById<ImageView>(R.id.picture_container)
            .setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))

        val description = findViewById<CustomTextInput>(R.id.description_input)
        description.hint = activity.getString(R.string.description)
        loadFileTypes(findViewById<TextInputLayout>(R.id.file_type_dropdown).editText as AutoCompleteTextView)

        findViewById<Button>(R.id.upload_btn).setOnClickListener {
            dismiss()
            onUpload(selectedType?.id ?: "", description.text?.toString() ?: "")
        }
        findViewById<Button>(R.id.close_btn).setOnClickListener { dismiss() }
    }

    /** Follows the list's next links, then fills the dropdown with every file type. */
    private fun loadFileTypes(dropdown: AutoCompleteTextView, url: String = firstFileTypesPage(), types: MutableList<FileType> = mutableListOf()) {
        // The same list is passed through every recursive call, and each page appends its rows to
        // it. A page with a next link only starts the next request. The page without one sets the
        // adapter, so the dropdown gets every page's rows at once.
        Http.makeApiGETRequest(activity, url, { json ->
            val results = json.optJSONArray("results")
            // A missing results array counts as zero rows, so the loop is skipped and the !! below
            // is never reached with null.
            for (i in 0 until (results?.length() ?: 0)) {
                types.add(FileType(results!!.getJSONObject(i).optString("id"), results.getJSONObject(i).optString("code")))
            }
            // A missing pagination object gives null here. The emptiness check below then decides
            // whether another page is fetched.
            val next = StringUtils.nullToEmpty(json.optJSONObject("pagination")?.optString("next"))
            if (next.isNotEmpty()) {
                loadFileTypes(dropdown, next, types)
                return@makeApiGETRequest
            }
            dropdown.setAdapter(ArrayAdapter(activity, R.layout.list_item, types))
            // A position maps straight into types because the adapter was built from that same
            // list.
            dropdown.setOnItemClickListener { _, _, position, _ -> selectedType = types[position] }
        }, { error ->
            Toast.makeText(activity, Http.getErrorMsg(activity, error, "File types"), Toast.LENGTH_SHORT).show()
        })
    }

    private fun firstFileTypesPage(): String {
        val rootUrl = activity.getSharedPreferences(activity.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            .getString(activity.getString(R.string.saved_root_url_key), null)
        // The resource is appended as an encoded query parameter to the filetype list URL, which
        // is built from the saved root URL.
        return Uri.parse("$rootUrl/api/v1/generic/filetype/").buildUpon()
            .appendQueryParameter("resource", resource).build().toString()
    }
}
