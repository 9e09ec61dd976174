/*
 * Builds card rows for shipping units: code with type code, optional external-code and status
 * lines, and a background that is highlighted when the unit's id is in highlightUnitIds.
 * OrderDialog calls getView directly with a null convertView and adds the results to its own
 * container. Item ids are simply the positions.
 */
package com.belratro.dockinventory.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belratro.dockinventory.R
import com.belratro.dockinventory.models.ShippingUnit
import com.google.android.material.card.MaterialCardView
import java.util.UUID

class ShippingUnitAdapter(
    private val context: Context,
    private val units: List<ShippingUnit>,
    private val highlightUnitIds: Set<UUID>,
) : BaseAdapter() {

    override fun getCount() = units.size

    override fun getItem(position: Int) = units[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Every optional row sets its visibility in both branches and the card colour is always
        // set, so a recycled convertView is fully reset.
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.item_shipping_unit, parent, false)

        // A blank typeCode still leaves the dash, so code "SU1" shows "SU1 — ".
        val unit = getItem(position)

        // Code row: "{code} — {typeCode}"
        view.findViewById<TextView>(R.id.su_code_txt).text =
            "${unit.code} \u2014 ${unit.typeCode}"

        // External code row (hidden when blank)
        val externalTxt = view.findViewById<TextView>(R.id.su_external_code_txt)
        if (unit.externalCode.isBlank()) {
            externalTxt.visibility = View.GONE
        } else {
            externalTxt.visibility = View.VISIBLE
            // The external code is inserted into the shipping_unit_external_code format string
            // rather than shown bare.
            externalTxt.text = context.getString(R.string.shipping_unit_external_code, unit.externalCode)
        }

        // Status row (hidden when blank)
        val statusTxt = view.findViewById<TextView>(R.id.su_status_txt)
        if (unit.status.isBlank()) {
            statusTxt.visibility = View.GONE
        } else {
            statusTxt.visibility = View.VISIBLE
            statusTxt.text = unit.status
        }

        // Highlight the card for units listed in highlightUnitIds
        val card = view.findViewById<MaterialCardView>(R.id.su_card)
        // Membership is checked by UUID equality. With an empty highlightUnitIds set, every card
        // is white.
        val bgColor = if (unit.id in highlightUnitIds) com.belratro.core.R.color.primary_light else com.belratro.core.R.color.white
        card.setCardBackgroundColor(ContextCompat.getColor(context, bgColor))

        return view
    }
}
