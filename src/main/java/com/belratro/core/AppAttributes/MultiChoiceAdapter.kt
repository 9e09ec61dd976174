/*
 * Shows a list of string choices with checkboxes and keeps the checked strings in selected, which
 * callers can preset or read back. Binding sets each checkbox from selected, and each toggle
 * replaces selected with a new list.
 */
package com.belratro.core.AppAttributes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belratro.core.R

class MultiChoiceAdapter(
    private val choices: List<String>,
    var selected: List<String> = emptyList()
) : RecyclerView.Adapter<MultiChoiceAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_multichoice, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = choices[position]

        holder.text.text = item

        // The listener is cleared first so that setting isChecked on a recycled holder cannot fire
        // the previous item's listener and change selected.
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked = selected.contains(item)

        // Membership is by string value. With selected ["a"], checking "b" gives ["a","b"], and
        // then unchecking "a" gives ["b"]. The minus operator drops only the first equal entry.
        holder.checkbox.setOnCheckedChangeListener { _, isChecked ->
            selected = if (isChecked) {
                selected + item
            } else {
                selected - item
            }
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = choices.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val checkbox: CheckBox = view.findViewById(R.id.choice_checkbox)
        val text: TextView = view.findViewById(R.id.choice_text)
    }
}
