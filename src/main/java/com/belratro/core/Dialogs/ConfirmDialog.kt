/*
 * Builds a borderless dialog from dialog_confirm and fills it with the given title, message and
 * confirm label. The close button only dismisses. The confirm button dismisses and then calls
 * onConfirm.
 */
package com.belratro.core.Dialogs

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.belratro.core.R

/**
 * Asks the user to confirm: the action runs only on the confirm button, and either button closes
 * the dialog.
 */
class ConfirmDialog(
    context: Context,
    title: String,
    message: String,
    confirmLabel: String,
    private val onConfirm: () -> Unit,
) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setContentView(R.layout.dialog_confirm)
        // The width is 90% of the display, truncated, so a 1080 px wide screen gives 972 px. The
        // height follows the content.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.90).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        findViewById<TextView>(R.id.header_txt).text = title
        findViewById<TextView>(R.id.description_txt).text = message
        val confirmBtn = findViewById<Button>(R.id.confirm_btn)
        confirmBtn.text = confirmLabel
        // Dismissing first means the dialog is already closed by the time onConfirm runs.
        confirmBtn.setOnClickListener {
            dismiss()
            onConfirm()
        }
        findViewById<Button>(R.id.close_btn).setOnClickListener { dismiss() }
    }
}
