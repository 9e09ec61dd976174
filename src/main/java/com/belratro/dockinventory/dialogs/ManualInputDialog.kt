/*
 * Shows an untitled dialog with one text field, a confirm button and a close button, and passes
 * the trimmed text to onSubmit. The confirm button and the field's editor action both run the same
 * local submit function. Blank text is ignored, so the dialog stays open.
 */
package com.belratro.dockinventory.dialogs

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import com.belratro.core.CustomTextInput
import com.belratro.dockinventory.R

class ManualInputDialog(
    context: Context,
    private val hint: String,
    private val onSubmit: (String) -> Unit,
) : Dialog(context) {

    init {
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_manual_input)

        // Fill 90 % of screen width
        val screenWidth = context.resources.displayMetrics.widthPixels
        // Width is 90% of the screen, so a 1080 px wide display gives 972 px, and the height
        // follows the content.
        window?.setLayout((screenWidth * 0.90).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

        val editText = findViewById<CustomTextInput>(R.id.manual_input)
        editText.hint = hint

        val confirmBtn = findViewById<Button>(R.id.confirm_btn)
        val closeBtn = findViewById<Button>(R.id.close_btn)

        fun submit() {
            val value = editText.text?.toString()?.trim().orEmpty()
            if (value.isEmpty()) return          // ignore blank input
            // The dialog is dismissed before the callback runs, so onSubmit sees this dialog
            // already closed.
            dismiss()
            onSubmit(value)
        }

        confirmBtn.setOnClickListener { submit() }

        // Returning true marks every editor action as handled, so the keyboard action key submits
        // instead of doing its default action.
        editText.setOnEditorActionListener { _, _, _ -> submit(); true }

        closeBtn.setOnClickListener { dismiss() }
    }
}
