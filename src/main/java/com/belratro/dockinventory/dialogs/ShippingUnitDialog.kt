/*
 * Shows a shipping unit's code and external code as HTML, followed by its status list. Each status
 * row is built by ObjectStatusAdapter and added directly into a LinearLayout, in the order the
 * caller passed the list. Both close buttons only dismiss. onStart runs the same
 * measure-and-shrink sizing as OrderDialog, but on statuses_scroll.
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
import com.belratro.dockinventory.models.ObjectStatus
import com.belratro.dockinventory.models.ShippingUnit

class ShippingUnitDialog(
    private val activity: SurveyActivity,
    private val unit: ShippingUnit,
    private val statuses: List<ObjectStatus>,
) : Dialog(activity) {

    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_shipping_unit)

        findViewById<TextView>(R.id.popup_title).text =
            activity.getString(R.string.popup_shippingunit_title, unit.code)

        findViewById<TextView>(R.id.unit_info_txt).text = HtmlCompat.fromHtml(
            activity.getString(
                R.string.unit_info,
                unit.code,
                unit.externalCode.ifBlank { "-" },
            ),
            HtmlCompat.FROM_HTML_MODE_LEGACY,
        )

        val container = findViewById<LinearLayout>(R.id.statuses_container)
        val noStatusesTxt = findViewById<TextView>(R.id.no_statuses_txt)
        if (statuses.isEmpty()) {
            noStatusesTxt.visibility = View.VISIBLE
        } else {
            // Rows are inflated all at once with a null convertView, and they get no click
            // handlers.
            val adapter = ObjectStatusAdapter(activity, statuses)
            for (i in 0 until adapter.count) {
                container.addView(adapter.getView(i, null, container))
            }
        }

        findViewById<Button>(R.id.close_btn).setOnClickListener { dismiss() }
        findViewById<Button>(R.id.close_bottom_btn).setOnClickListener { dismiss() }
    }

    override fun onStart() {
        super.onStart()
        val dm = context.resources.displayMetrics
        // Width is capped at 92% and height at 90% of the screen, so a 1000×2000 display gives 920
        // and 1800 px.
        val maxWidth = (dm.widthPixels * 0.92).toInt()
        val maxHeight = (dm.heightPixels * 0.90).toInt()

        window?.let { w ->
            w.setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The AT_MOST spec at three times the screen height lets content taller than the
            // screen report its natural height, which the excess below depends on.
            w.decorView.measure(
                View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels * 3, View.MeasureSpec.AT_MOST),
            )
            val excess = w.decorView.measuredHeight - maxHeight
            if (excess > 0) {
                val scroll = findViewById<View>(R.id.statuses_scroll)
                val minScrollH = (dm.heightPixels * 0.15).toInt()
                scroll.layoutParams.apply {
                    // On a 2000 px screen the minimum is 300. If the content measures 2100 px, the
                    // excess is 300, and a 500 px scroll area would become 200 but is raised to
                    // 300, so the content still needs 100 px more than the 1800 px window set
                    // next.
                    height = (scroll.measuredHeight - excess).coerceAtLeast(minScrollH)
                }.also { scroll.layoutParams = it }
                w.setLayout(maxWidth, maxHeight)
            }
        }
    }
}
