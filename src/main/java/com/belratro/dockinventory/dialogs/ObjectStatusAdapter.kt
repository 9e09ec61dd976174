/*
 * Turns a list of ObjectStatus into row views, each showing a code, an optional colour dot, a
 * reformatted timestamp and an optional owner line. getView builds each row from the item at its
 * position. formatTime converts the API timestamp into display form and falls back to the raw
 * text. Item ids are simply the positions.
 */
package com.belratro.dockinventory.dialogs

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belratro.dockinventory.R
import com.belratro.dockinventory.models.ObjectStatus
import java.text.SimpleDateFormat
import java.util.Locale

class ObjectStatusAdapter(
    private val context: Context,
    private val statuses: List<ObjectStatus>,
) : BaseAdapter() {

    /**
     * The Z pattern expects a numeric offset such as +0200. SimpleDateFormat is not thread-safe,
     * so these shared instances should only be used from the thread that calls getView.
     */
    private val apiFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    private val displayFormat = SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault())

    override fun getCount() = statuses.size

    override fun getItem(position: Int) = statuses[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // When convertView is reused, every optional part below is set in both branches, so a
        // recycled row keeps no state from an earlier item.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_object_status, parent, false)

        val item = getItem(position)

        view.findViewById<TextView>(R.id.status_code_txt).text = item.code

        val colorDot = view.findViewById<View>(R.id.status_color_dot)
        val tint = item.colorInt
        // GONE hides the dot without reserving space when the status has no colour.
        if (tint == null) {
            colorDot.visibility = View.GONE
        } else {
            colorDot.visibility = View.VISIBLE
            colorDot.backgroundTintList = ColorStateList.valueOf(tint)
        }

        view.findViewById<TextView>(R.id.status_time_txt).text = formatTime(item.created)

        val ownerTxt = view.findViewById<TextView>(R.id.status_owner_txt)
        if (item.ownerEmail.isBlank()) {
            ownerTxt.visibility = View.GONE
        } else {
            ownerTxt.visibility = View.VISIBLE
            ownerTxt.text = context.getString(R.string.status_added_by, item.ownerEmail)
        }

        return view
    }

    /**
     * Any parse failure falls back to the unchanged raw string, including a thrown exception or a
     * null result caught through !!. For example, a timestamp without an offset does not match the
     * Z pattern and is shown exactly as received.
     */
    private fun formatTime(raw: String): String = runCatching {
        displayFormat.format(apiFormat.parse(raw)!!)
    }.getOrDefault(raw)
}
