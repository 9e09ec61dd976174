/*
 * Shows a full-screen picker that loads items of one type page by page from an HTTP API and hands
 * the chosen item, or null, to onSuccess. fetchItems builds a Pagination from the stored root URL
 * on first use, requests that page and replaces the list. addItemsToView then renders the list
 * through ItemAdapter and appends a Paginator. selectedItem is shared between the fetch callback,
 * the adapter's click handler and the confirm button, which stays disabled until selectedItem is
 * set.
 */
package com.belratro.core.Dialogs

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.belratro.core.Http
import com.belratro.core.Paginator
import com.belratro.core.R
import com.belratro.core.models.CodeItem
import com.belratro.core.models.Pagination

import org.json.JSONObject

class ChoosingDialog<T : CodeItem>(
    private val activity: FragmentActivity,
    private val initiallySelectedItemId: String?,
    private val typeName: String,
    typeDrawable: Drawable,
    private val url: String,
    private val fromJson: ((JSONObject) -> T),
    private val onSuccess: (T?) -> Unit,
    private val allowEmpty: Boolean = false
) : Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen) {
    /**
     * Holds only the most recently fetched page; each response replaces it rather than appending
     * to it.
     */
    private var items: List<T>? = null
    private lateinit var backBtn: TextView
    private lateinit var actionBtn: Button
    private lateinit var emptyBtn: Button
    /**
     * Set either by matching initiallySelectedItemId during a fetch or by tapping a row. Once it
     * is set, later fetches no longer assign it from the initial id.
     */
    private var selectedItem: T? = null
    private val iconDrawable: Drawable = typeDrawable
    private var currentPagination: Pagination? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = window
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
        }
        setContentView(R.layout.dialog_choose)
        val headerTitle: TextView = findViewById(R.id.header_title)
        headerTitle.text = String.format(context.getString(R.string.choose_item), typeName)
        backBtn = findViewById(R.id.back_btn)
        backBtn.setOnClickListener { dismiss() }
        actionBtn = findViewById(R.id.confirm_btn)
        // The button is enabled only where selectedItem is also assigned, so confirming passes
        // onSuccess the row that was tapped or the initially matched item.
        actionBtn.setOnClickListener {
            dismiss()
            onSuccess(selectedItem!!)
        }
        actionBtn.isEnabled = false
        emptyBtn = findViewById(R.id.empty_btn)
        emptyBtn.setOnClickListener {
            dismiss()
            onSuccess(null)
        }
        // The empty option is visible only when allowEmpty is true, and it reports null to
        // onSuccess.
        emptyBtn.visibility = if (allowEmpty) View.VISIBLE else View.GONE
        emptyBtn.text = String.format(context.getString(R.string.empty_choose_option), typeName)
        fetchItems()

    }

    private fun fetchItems() {
        // The Pagination is built only once. Later calls, including the callback handed to
        // Pagination, reuse it, so the root URL and path are read only on the first fetch.
        if (currentPagination == null) {
            val sharedPrefs =
                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
            val rootUrl =
                sharedPrefs.getString(activity.getString(R.string.saved_root_url_key), null)

            val uri = Uri.parse(rootUrl + url)
            currentPagination = Pagination(uri.toString(), null, null, 1) { fetchItems() }
        }
        Http.makeApiGETRequest(
            context,
            currentPagination!!,
            { response ->
                val responseData = response.optJSONArray("results")
                val items: MutableList<T> = mutableListOf()
                if (responseData != null) {
                    for (i in 0..<responseData.length()) {
                        val item = fromJson(responseData.getJSONObject(i))
                        items.add(item)
                        // Ids are compared as strings, so a numeric id 7 matches an
                        // initiallySelectedItemId of "7".
                        if (selectedItem == null && initiallySelectedItemId == item.id.toString()) {
                            actionBtn.isEnabled = true
                            selectedItem = item
                        }
                    }
                }
                this@ChoosingDialog.items = items
                addItemsToView(this)
            },
            {
                // On failure, items and the rendered rows are left untouched and only a short
                // toast naming the type is shown.
                Toast.makeText(
                    activity, String.format(
                        activity.getString(R.string.error_fecth_items),
                        typeName,
                    ), Toast.LENGTH_SHORT
                ).show()
            }
        )
    }

    private fun addItemsToView(dialog: ChoosingDialog<T>) {
        val itemsList = dialog.findViewById<LinearLayout>(R.id.items_list)
        // Clears the previous page's rows and paginator, because every fetch rebuilds the whole
        // list.
        itemsList.removeAllViews()
        if (items != null) {
            val adapter = ItemAdapter(
                dialog.activity,
                iconDrawable,
                items!!,
                {
                    actionBtn.isEnabled = true
                    selectedItem = it
                },
            ) {
                selectedItem
            }
            // Every row is inflated eagerly into a plain LinearLayout with a null parent, and no
            // views are recycled.
            for (i in 0..<adapter.count) {
                val view = adapter.getView(i, null, null)
                itemsList.addView(view)
            }
        }
        // A new Paginator, loaded from the same currentPagination, is appended after the rows on
        // every render.
        val paginator = Paginator(context)
        paginator.loadPagination(currentPagination!!)
        itemsList.addView(paginator)
    }
}
