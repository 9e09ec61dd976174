/*
 * Renders each activity as a row whose input widget matches its value type: a checkbox for
 * booleans, a dropdown when choices exist, and a text field otherwise. Each widget's listener
 * writes straight into the activity's value, so the objects in the given list hold the user's
 * answers once the dialog closes.
 */
package com.belratro.core.VAS

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.TextView
import com.belratro.core.CustomTextInput
import com.belratro.core.R
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale

/**
 * context is forced non-null because ArrayAdapter needs one; items is kept as the same list
 * reference the caller passes in.
 */
class VASActivityAdapter(context: Context?, private val items : List<VASActivity>) : ArrayAdapter<VASActivity>(context!!, R.layout.vas_item, items) {
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): VASActivity {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)

        // convertView is ignored, so every call inflates a fresh row and attaches new listeners to
        // it.
        val layout = LayoutInflater.from(context).inflate(R.layout.vas_item, parent, false)
        val code = layout.findViewById<TextView>(R.id.code_txt)
        code.text = item.typeCode

        val description = layout.findViewById<TextView>(R.id.description_txt)
        description.text = item.typeDescription
        if (item.typeDescription.isNullOrEmpty()) {
            description.visibility = TextView.GONE
        }

        val input = layout.findViewById<CustomTextInput>(R.id.text_value_input)
        val boolInput = layout.findViewById<CheckBox>(R.id.boolean_value_input)
        val dropdown = layout.findViewById<TextInputLayout>(R.id.dropdown)

        if (item.typeType == VASValueType.BOOLEAN) {
            input.visibility = CustomTextInput.GONE
            dropdown.visibility = TextInputLayout.GONE
            boolInput.visibility = CheckBox.VISIBLE
            // The comparison is case-insensitive, so "True" or "TRUE" also check the box; any
            // other value leaves it unchecked.
            boolInput.isChecked = item.value.lowercase(Locale.ROOT) == "true"
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space in the row for non-boolean
            // entries.
            boolInput.visibility = CheckBox.INVISIBLE

            if (item.typeChoices.isEmpty()) {
                input.visibility = CustomTextInput.VISIBLE
                dropdown.visibility = TextInputLayout.GONE

                if (item.typeType == VASValueType.NUMERICAL) {
                    // The number class with the decimal flag accepts digits and a decimal point,
                    // e.g. 2.5.
                    input.changeInputType(android.text.InputType.TYPE_CLASS_NUMBER or android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL)
                }

                input.setText(item.value)
            } else {
                input.visibility = CustomTextInput.GONE
                dropdown.visibility = TextInputLayout.VISIBLE
                dropdown.editText?.setText(item.value)

                // Only a picked entry updates value; the click position indexes into this adapter,
                // which is built from typeChoices.
                val adapter = ArrayAdapter(context, R.layout.list_item, item.typeChoices)
                (dropdown.editText as? AutoCompleteTextView)?.setAdapter(adapter)
                (dropdown.editText as? AutoCompleteTextView)?.setOnItemClickListener { _, _, position, _ ->
                    item.value = "${adapter.getItem(position)}"
                }

                dropdown.isEnabled = true
            }
        }

        // Registered after the field is filled, so the initial setText does not feed back; later
        // edits copy the text into value.
        input.addTextChangedListener {
            item.value = "${input.text}"
        }

        // Stores "true" or "false", the form the boolean check above reads back.
        boolInput.setOnCheckedChangeListener { _, isChecked ->
            item.value = "$isChecked".lowercase(Locale.ROOT)
        }

        return layout
    }
}
