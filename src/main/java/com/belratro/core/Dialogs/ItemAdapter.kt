/*
 * Builds a row for each item showing its code and a shared icon, and outlines the selected row in
 * green. getView records each view it creates by position. A click first reports the item through
 * itemOnClick, then resets every recorded outline and highlights the clicked row.
 */
package com.belratro.core.Dialogs

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.belratro.core.R
import com.belratro.core.models.CodeItem
import com.google.android.material.card.MaterialCardView

class ItemAdapter<T : CodeItem>(
    private val context: Context,
    private val iconDrawable: Drawable,
    private val items: List<T>,
    private val itemOnClick: (T) -> Unit,
    private val getSelectedItem: () -> T?
) : BaseAdapter() {
    /**
     * Holds the latest view built for each position. The click handler walks this map to clear the
     * old highlight.
     */
    private val views: HashMap<Int, View> = HashMap()

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): T {
        return items[position]
    }

    /**
     * Inflates a fresh view on every call and ignores convertView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val item = getItem(position)
        val view = LayoutInflater.from(context)
            .inflate(R.layout.fragment_choice, parent, false)

        views[position] = view

        val nameTxt: TextView = view.findViewById(R.id.name_txt)
        nameTxt.text = item.code

        val icon: ImageView = view.findViewById(R.id.icon)
        icon.setImageDrawable(iconDrawable)

        // Uses equals, so this matches by identity unless T overrides equals.
        if (item == getSelectedItem()) {
            val card = view.findViewById<MaterialCardView>(R.id.fragment_card)
            card.strokeColor = context.getColor(R.color.green)
        }

        view.setOnClickListener {
            this.itemOnClick(item)

            // Reset the stroke color of all the views
            for (view in views.values) {
                val card = view.findViewById<MaterialCardView>(R.id.fragment_card)
                card.strokeColor = context.getColor(R.color.dark_blue_trans)
            }
            // Then set the green color only to the current view
            val card = view.findViewById<MaterialCardView>(R.id.fragment_card)
            // The loop variable shadows view only inside the loop, so here view is the clicked row
            // again.
            card.strokeColor = context.getColor(R.color.green)
        }
        return view
    }


    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
