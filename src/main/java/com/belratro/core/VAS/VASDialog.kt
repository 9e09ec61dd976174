/*
 * Builds a modal, non-cancelable dialog that lists the given activities for editing, titled with
 * their trigger and with whether they belong to a line or to the whole order.
 */
package com.belratro.core.VAS

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.ListView
import android.widget.TextView
import com.belratro.core.R

class VASDialog(context: Context, activities: List<VASActivity>, onSuccess: () -> Unit) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.rounded_corner_blob)
        setCancelable(false)

        setContentView(R.layout.vas_dialog)
        val header = findViewById<TextView>(R.id.vas_header)

        // first() throws on an empty list; VASManager only opens the dialog after checking for
        // entries. The first entry's line and trigger label the whole list.
        val line_id = activities.first().orderLineID
        val trigger = activities.first().typeTrigger

        header.text = context.getString(R.string.vas) + " - " + trigger.toStringLocalized(context) + " " + if (line_id != null) context.getString(R.string.line) else context.getString(R.string.order)

        val listview = findViewById<ListView>(R.id.vas_listview)
        listview.adapter = VASActivityAdapter(context, activities)

        val closeBtn = findViewById<TextView>(R.id.close_btn)
        // Because cancel is disabled, the close button is the only way out; it runs onSuccess
        // before dismissing.
        closeBtn.setOnClickListener {
            onSuccess()
            this.dismiss()
        }
    }
}
