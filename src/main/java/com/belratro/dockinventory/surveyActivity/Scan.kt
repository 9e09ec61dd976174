/*
 * Turns a scanned code into a survey card. onScan needs a selected status. It dismisses any open
 * dialog, shows the loader, and then looks the code up either as an order or as a shipping unit,
 * depending on the object-type dropdown. Each found unit gets the status through
 * applyStatusToUnit, and the order's unit list is refilled before addCard and showOrderPopup run.
 * The lookups finish in callbacks, so every shown exit, including not-found, calls hideLoader
 * itself.
 */
package com.belratro.dockinventory.surveyActivity

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.belratro.dockinventory.R
import com.belratro.dockinventory.SurveyActivity
import com.belratro.dockinventory.SurveyActivity.SurveyCard
import com.belratro.dockinventory.models.Order
import com.belratro.dockinventory.models.ShippingUnit
import com.belratro.dockinventory.models.parseStatusColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun SurveyActivity.onScan(code: String) {
    // With no status selected there is nothing to apply, so the scan is rejected with the error
    // sound and a toast before the loader or any lookup starts.
    val statusCode = selectedStatusCode ?: run {
        playAudio(false)
        Toast.makeText(this, getString(R.string.select_status_first), Toast.LENGTH_SHORT).show()
        return
    }

    // Closes the dialog left from an earlier scan, if any, before the new lookup begins.
    currentDialog?.dismiss()

    showLoader()

    if (isOrderMode()) {
        fetchOrderByNumber(code) { order ->
            if (order == null) {
                hideLoader()
                playAudio(false)
                Toast.makeText(
                    this,
                    getString(R.string.not_found, "Order $code"),
                    Toast.LENGTH_SHORT
                ).show()
                return@fetchOrderByNumber
            }

            // The fetched units replace whatever shippingUnits the order already held. Each unit
            // gets the status with a note naming the order, so a unit's note says which order scan
            // touched it.
            fetchUnitsForOrder(order.number) { units ->
                order.shippingUnits.clear()
                order.shippingUnits.addAll(units)

                units.forEach { unit ->
                    applyStatusToUnit(unit, "Dock inventory: order ${order.number}")
                }

                hideLoader()

                // In order mode the highlight set holds every unit of the order, so the whole list
                // is marked. A unit scan marks only the scanned unit.
                addCard(
                    SurveyCard(
                        title = getString(R.string.card_order, order.number),
                        order = order,
                        highlightUnitIds = order.shippingUnits.map { it.id }.toSet(),
                        statusCodeShown = statusCode.code,
                        statusColor = statusCode.color
                    )
                )

                showOrderPopup(
                    order = order,
                    highlightUnitIds = order.shippingUnits.map { it.id }.toSet()
                )
            }
        }
    } else {
        // Look up the shipping unit by its code or its external code
        fetchUnitByCodeOrExternal(code) { unit ->
            if (unit == null) {
                hideLoader()
                playAudio(false)
                Toast.makeText(
                    this,
                    getString(R.string.not_found, "Shipping unit $code"),
                    Toast.LENGTH_SHORT
                ).show()
                return@fetchUnitByCodeOrExternal
            }

            // The status is applied before the order lookup starts, independent of whether an
            // order is found afterwards.
            applyStatusToUnit(unit, "Dock inventory: ${unit.code}")

            resolveOrderForUnit(unit, statusCode.code, statusCode.color)
        }
    }
}

/**
 * Builds the order context for one scanned unit. With no order number it uses minimalOrder at
 * once; otherwise it fetches the order and its units, and falls back to minimalOrder when no order
 * comes back. In both paths the card is titled by the unit and highlights only that unit's id.
 */
private fun SurveyActivity.resolveOrderForUnit(
    unit: ShippingUnit,
    statusCodeShown: String,
    statusColor: String
) {
    // An empty order number means no order request is made at all.
    if (unit.orderNumber.isEmpty()) {
        hideLoader()
        val order = minimalOrder(unit)
        addCard(
            SurveyCard(
                title = getString(R.string.card_shippingunit, unit.code),
                order = order,
                highlightUnitIds = setOf(unit.id),
                statusCodeShown = statusCodeShown,
                externalCode = unit.externalCode,
                statusColor = statusColor
            )
        )
        showOrderPopup(order, setOf(unit.id))
        return
    }

    // A null order still goes on to fetch units by the unit's own order number.
    fetchOrderByNumber(unit.orderNumber) { order ->
        val resolvedOrder = order ?: minimalOrder(unit)

        // Fetch all units for the order so the popup shows the full list
        fetchUnitsForOrder(unit.orderNumber) { units ->
            resolvedOrder.shippingUnits.clear()
            // Puts the scanned unit back when no units come back, so the popup shows at least one
            // row. For example, an order whose unit query returns nothing still lists the scanned
            // unit.
            if (units.isEmpty()) {
                resolvedOrder.shippingUnits.add(unit)
            } else {
                resolvedOrder.shippingUnits.addAll(units)
            }

            hideLoader()
            addCard(
                SurveyCard(
                    title = getString(R.string.card_shippingunit, unit.code),
                    order = resolvedOrder,
                    highlightUnitIds = setOf(unit.id),
                    statusCodeShown = statusCodeShown,
                    externalCode = unit.externalCode,
                    statusColor = statusColor
                )
            )
            showOrderPopup(resolvedOrder, setOf(unit.id))
        }
    }
}

// Order holding only the unit's order number and the unit itself
private fun minimalOrder(unit: ShippingUnit): Order =
    Order(unit.orderNumber, "", "", "", "", "", "", mutableListOf(unit))

/**
 * The success sound plays before the "None" check, so a scan with "None" selected still sounds
 * successful but adds no card.
 */
fun SurveyActivity.addCard(card: SurveyCard) {
    playAudio(true)

    // Don't create a card when "None" is selected.
    if (selectedStatusCode?.isNone == true) return

    // The card is added before the count is read, so the first card is numbered #1 and the third
    // #3.
    surveyCards.add(card)

    val count = surveyCards.size
    // Local device time at card creation, shown on a 24-hour clock with seconds.
    val time = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())

    val cardView = LayoutInflater.from(this)
        .inflate(R.layout.view_survey_card, cardList, false)

    cardView.findViewById<TextView>(R.id.card_number_txt).text = "#$count"
    cardView.findViewById<TextView>(R.id.card_time_txt).text = time
    cardView.findViewById<TextView>(R.id.card_order_txt).text = card.title

    val extCodeTxt = cardView.findViewById<TextView>(R.id.card_external_code_txt)
    // A blank or whitespace-only external code hides the line entirely instead of showing an empty
    // label.
    if (card.externalCode.isBlank()) {
        extCodeTxt.visibility = View.GONE
    } else {
        extCodeTxt.visibility = View.VISIBLE
        extCodeTxt.text = getString(R.string.shipping_unit_external_code, card.externalCode)
    }

    cardView.findViewById<TextView>(R.id.card_status_txt).text =
        getString(R.string.card_status, card.statusCodeShown)

    val statusColorDot = cardView.findViewById<View>(R.id.card_status_color_dot)
    val parsedColor = parseStatusColor(card.statusColor)
    if (parsedColor == null) {
        // Hide the dot when the status colour can't be parsed.
        statusColorDot.visibility = View.GONE
    } else {
        statusColorDot.visibility = View.VISIBLE
        statusColorDot.backgroundTintList = ColorStateList.valueOf(parsedColor)
    }

    // The listener captures this card, so a tap reopens the popup with the order and highlights
    // stored at scan time.
    cardView.setOnClickListener {
        showOrderPopup(card.order, card.highlightUnitIds)
    }

    cardList.addView(cardView)
}
