/*
 * Turns a list of StatusCode items into list rows. Each row shows the code text, a color dot and a
 * description. The dot is tinted with the item's colorInt and hidden when that value is null. The
 * description is hidden when it is blank.
 */
package com.belratro.dockinventory

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.belratro.dockinventory.models.StatusCode

class StatusCodeAdapter(
    context: Context,
    private val codes: List<StatusCode>
) : ArrayAdapter<StatusCode>(context, R.layout.item_status_code, codes) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call, and convertView is not reused.
        val view = LayoutInflater.from(context).inflate(R.layout.item_status_code, parent, false)
        val item = getItem(position)

        // A null item shows an empty code, and its dot and description are hidden.
        view.findViewById<TextView>(R.id.status_code_txt).text = item?.code ?: ""

        val colorDot = view.findViewById<View>(R.id.status_color_dot)
        val parsedColor = item?.colorInt
        if (parsedColor == null) {
            colorDot.visibility = View.GONE
        } else {
            colorDot.visibility = View.VISIBLE
            colorDot.backgroundTintList = ColorStateList.valueOf(parsedColor)
        }

        val descriptionTxt = view.findViewById<TextView>(R.id.status_description_txt)
        val description = item?.description ?: ""
        // isBlank treats a description of only spaces, such as "  ", as missing, so the row shows
        // no empty text line.
        if (description.isBlank()) {
            descriptionTxt.visibility = View.GONE
        } else {
            descriptionTxt.visibility = View.VISIBLE
            descriptionTxt.text = description
        }

        return view
    }
}
