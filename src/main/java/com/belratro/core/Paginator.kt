/*
 * Shows a page-number strip (previous, current, next) with previous/next buttons for a Pagination.
 * loadPagination fills the three labels and enables a button only when the matching link in the
 * Pagination is non-blank. It also replaces the click target, so a button press calls that
 * Pagination's next() or previous(). Until loadPagination has run, presses change only the local
 * counter and call nothing.
 */
package com.belratro.core

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.belratro.core.models.Pagination

internal class Paginator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val previousNumberTextView: TextView
    private val pageNumberTextView: TextView
    private val nextNumberTextView: TextView
    private val buttonPrevious: Button
    private val buttonNext: Button
    /**
     * Null until the first loadPagination; each later load replaces it.
     */
    private var onChangeListener: ((Boolean) -> Unit)? = null
    /**
     * The displayed numbers come from Pagination, not from this counter.
     */
    private var pageNumber: Int = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.paginator, this, true)
        previousNumberTextView = findViewById(R.id.previous_number)
        pageNumberTextView = findViewById(R.id.page_number)
        nextNumberTextView = findViewById(R.id.next_number)
        buttonPrevious = findViewById(R.id.button_previous)
        buttonNext = findViewById(R.id.button_next)
        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER_HORIZONTAL
        layoutParams = lp

        buttonPrevious.setOnClickListener {
            // Stays at 1 at the lower bound, but the listener still fires.
            if (pageNumber > 1) pageNumber--
            onChange(false)
        }
        buttonNext.setOnClickListener {
            pageNumber++
            onChange(true)
        }
    }

    private fun onChange(next: Boolean) {
        onChangeListener?.invoke(next)
    }

    fun loadPagination(pagination: Pagination) {
        // With both links present and pageNumber 3, the labels read 2, 3 and 4; a missing link
        // shows "-" and disables its button.
        if (pagination.previous.isNullOrBlank()) {
            previousNumberTextView.text = "-"
            buttonPrevious.isEnabled = false
        } else {
            previousNumberTextView.text = (pagination.pageNumber - 1).toString()
            buttonPrevious.isEnabled = true
        }
        if (pagination.next.isNullOrBlank()) {
            nextNumberTextView.text = "-"
            buttonNext.isEnabled = false
        } else {
            nextNumberTextView.text = (pagination.pageNumber + 1).toString()
            buttonNext.isEnabled = true
        }
        pageNumberTextView.text = pagination.pageNumber.toString()
        // Captures this particular Pagination, so presses act on the most recently loaded one.
        onChangeListener = { next: Boolean -> if (next) pagination.next() else pagination.previous() }
    }

}
