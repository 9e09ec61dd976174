/*
 * Shows an order's title, an HTML summary (number, client, reference, status, depot) and its
 * shipping units, then sizes itself to the screen in onStart. Unit rows are built with
 * ShippingUnitAdapter.getView but added directly into a LinearLayout, and tapping a row calls the
 * activity's showShippingUnitPopup for that unit. The photo button stores the order in the
 * activity's pendingPhotoOrder before calling capturePhoto. onStart measures the content and, if
 * it is taller than 90% of the screen, shrinks the units scroll area so the dialog fits.
 */
package com.belratro.dockinventory.dialogs

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.belratro.dockinventory.R
import com.belratro.dockinventory.SurveyActivity
import com.belratro.dockinventory.models.Order
import com.belratro.dockinventory.surveyActivity.showShippingUnitPopup
import java.util.UUID

class OrderDialog(
    private val activity: SurveyActivity,
    private val order: Order,
    private val highlightUnitIds: Set<UUID>,
) : Dialog(activity) {

    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_order)

        // Title
        findViewById<TextView>(R.id.popup_title).text =
            activity.getString(R.string.popup_order_title, order.number)

        // Client line: "code - name" or just one of them if the other is blank
        val clientLine = listOf(order.clientCode, order.clientName)
            .filter { it.isNotBlank() }
            .joinToString(" - ")

        val orderInfoTxt = findViewById<TextView>(R.id.order_info_txt)
        // For the client line, code "C12" with a blank name gives "C12", and both blank give an
        // empty string. FROM_HTML_MODE_LEGACY renders the markup held in the order_info string.
        orderInfoTxt.text = HtmlCompat.fromHtml(
            activity.getString(
                R.string.order_info,
                order.number,
                clientLine,
                order.reference,
                order.currentStatus,
                order.depot,
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY,
        )

        // Shipping units list
        val container = findViewById<LinearLayout>(R.id.shipping_units_container)
        val noUnitsTxt = findViewById<TextView>(R.id.no_units_txt)
        if (order.shippingUnits.isEmpty()) {
            noUnitsTxt.visibility = View.VISIBLE
        } else {
            // The adapter only builds views here. Passing a null convertView inflates a fresh view
            // for every unit, and all rows are created at once.
            val adapter = ShippingUnitAdapter(activity, order.shippingUnits, highlightUnitIds)
            for (i in 0 until adapter.count) {
                // The unit is read from the same list and index as the adapter's getItem, so each
                // click handler matches its row.
                val unit = order.shippingUnits[i]
                val itemView = adapter.getView(i, null, container)
                itemView.setOnClickListener {
                    activity.showShippingUnitPopup(unit)
                }
                container.addView(itemView)
            }
        }

        // Take photo button
        findViewById<Button>(R.id.take_picture_btn).setOnClickListener {
            // pendingPhotoOrder is assigned before capturePhoto runs, and the dialog stays open.
            activity.pendingPhotoOrder = order
            activity.capturePhoto()
        }

        // Close button – dismisses dialog
        findViewById<Button>(R.id.close_btn).setOnClickListener {
            dismiss()
        }

        // Next button – dismisses dialog
        findViewById<Button>(R.id.next_btn).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        val dm = context.resources.displayMetrics
        // On a 1080×2400 screen this gives a width of 993 px and a maximum height of 2160 px.
        val maxWidth = (dm.widthPixels * 0.92).toInt()
        val maxHeight = (dm.heightPixels * 0.90).toInt()

        window?.let { w ->
            w.setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Measure the natural content height at the dialog width.
            w.decorView.measure(
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels * 3, View.MeasureSpec.AT_MOST),
            )
            // Because of the AT_MOST spec at three times the screen height, content taller than
            // the screen still reports its natural height. For example, 2600 px measured against
            // 2160 px gives an excess of 440.
            val excess = w.decorView.measuredHeight - maxHeight
            if (excess > 0) {
                // Shrink the scroll area so the dialog fits within maxHeight,
                // but never below 15 % of the screen height.
                val scroll = findViewById<View>(R.id.shipping_units_scroll)
                val minScrollH = (dm.heightPixels * 0.15).toInt()
                scroll.layoutParams.apply {
                    // This relies on the decorView measure above having set scroll.measuredHeight.
                    // The scroll area shrinks by the excess but never below 15% of the screen
                    // height, which is 360 px on a 2400 px screen: 1500 becomes 1060, while 500
                    // becomes 360.
                    height = (scroll.measuredHeight - excess).coerceAtLeast(minScrollH)
                }.also { scroll.layoutParams = it }
                // The window height is fixed only when there was excess; otherwise it stays
                // WRAP_CONTENT.
                w.setLayout(maxWidth, maxHeight)
            }
            // If excess <= 0, WRAP_CONTENT already handles it
        }
    }
}
