/*
 * Turns a map of label/value pairs into a two-column card. The constructor reads the styled
 * attributes once: dark mode, an optional top-right icon resource and optional top-right text.
 * From them it sets the card's colours, stroke, radius and padding, and generates the view ids for
 * the top-right items. setValues then builds a ConstraintLayout: keys stack down the left, each
 * value lines up after the longest key, and values stop short of the top-right item. Every id is
 * generated before any view is added, so constraints can point at views that come later. Each call
 * to setValues adds a new layout to the card and removes none.
 */
package com.belratro.core

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.card.MaterialCardView

internal class InfoCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    MaterialCardView(context, attrs, defStyleAttr) {

    /**
     * Drawable resource id read from the attributes; 0 means no icon is added.
     */
    private val topRightIcon: Int
    /**
     * Null means no top-right text view is added.
     */
    private val topRightText: String?
    val topRightIconId: Int
    /**
     * Both ids are generated once per card, so setValues can target the top-right views in
     * constraints before adding them.
     */
    val topRightTextId: Int
    /**
     * Holds a colour resource id, not a resolved colour; each view resolves it with getColor.
     */
    private val textColor: Int

    init {
        // These are the FrameLayout params inherited through MaterialCardView; a parent that adds
        // the card may replace them.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.InfoCard)
        val darkMode = ta.getBoolean(R.styleable.InfoCard_darkMode, false)
        topRightIcon = ta.getResourceId(R.styleable.InfoCard_topRightIcon, 0)
        topRightText = ta.getString(R.styleable.InfoCard_topRightText)
        topRightIconId = generateViewId()
        topRightTextId = generateViewId()

        setCardBackgroundColor(ContextCompat.getColor(context, if (darkMode) R.color.dark_blue else R.color.white))
        // getDp scales by screen density, so at density 2.0 the 8 dp radius becomes 16 px.
        radius = getDp(8).toFloat()
        strokeColor = ContextCompat.getColor(context, if (darkMode) R.color.white else R.color.dark_blue_trans)
        strokeWidth = getDp(1)
        cardElevation = getDp(0).toFloat()
        setContentPadding(getDp(16), getDp(16), getDp(16), getDp(16))

        // White text on the dark background, dark text on the white background.
        textColor = if (darkMode) R.color.white else R.color.dark
    }

    /**
     * data: <key to be shown, value to be shown on the card>
     */
    fun setValues(data: Map<String, String>) {
        // A fresh layout is built on each call and only attached to the card at the end.
        val layout = ConstraintLayout(context)
        layout.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // When both an icon and text are set, values end at the icon, because the icon is checked
        // first.
        val topRightStartView =
            if (topRightIcon != 0) topRightIconId else (if (topRightText != null) topRightTextId else null)

        // first() throws NoSuchElementException on an empty map, so data must hold at least one
        // entry.
        var longestKey = data.entries.first().key
        val keyViewIds = mutableMapOf<String, Int>() // use ids because views are added later
        val valueViewIds = mutableMapOf<String, Int>()
        // Value ids must exist before the key loop, because each row after the first anchors its
        // key to the previous row's value view, which is only created in the next loop.
        data.entries.forEach { e ->
            valueViewIds[e.key] = generateViewId()
        }
        data.entries.forEachIndexed { i, e ->
            val key = e.key
            val keyView = TextView(context)
            keyView.id = generateViewId()
            // Length counts characters, not rendered width, and >= makes ties go to the later key:
            // for "Name" then "City", longestKey ends as "City".
            if (key.length >= longestKey.length) {
                longestKey = key
                keyViewIds[key] = keyView.id
            }
            keyView.text = key
            keyView.setPadding(0, 0, getDp(24), 0)
            // Only the first key is pinned to the parent top; the rest chain downward.
            if (i == 0) {
                keyView.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = 0
                }
            } else {
                keyView.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Anchoring below the previous value, not the previous key, lets a value that
                    // wraps to several lines push the next row down.
                    topToBottom = valueViewIds[data.entries.toList()[i - 1].key]!!
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = getDp(0)
                }
            }
            // getFont returning null would throw here through !!.
            keyView.setTypeface(ResourcesCompat.getFont(keyView.context, R.font.nunito_sans)!!, Typeface.NORMAL)
            keyView.setTextColor(keyView.context.getColor(textColor))
            keyView.textSize = 16F
            keyViewIds[key] = keyView.id
            layout.addView(keyView)
        }
        data.entries.forEach { e ->
            val key = e.key
            val value = e.value
            val valueView = TextView(context)
            // Reuses the id generated earlier so that the key constraints, set before this view
            // existed, resolve.
            valueView.id = valueViewIds[key]!!
            valueView.text = value
            valueView.layoutParams =
                ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                    topToTop = keyViewIds[key]!!
                    // All values start at the end of the single longest key view, and that key's
                    // 24 dp end padding keeps a gap, so every value begins in the same column.
                    startToEnd = keyViewIds[longestKey]!!
                    if (topRightStartView != null) {
                        endToStart = topRightStartView
                    } else {
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    // The value sits 3 dp below the top of its own key.
                    topMargin = getDp(3)
                }
            valueView.setTypeface(ResourcesCompat.getFont(valueView.context, R.font.neulis)!!, Typeface.NORMAL)
            valueView.setTextColor(valueView.context.getColor(textColor))
            valueView.textSize = 16F
            layout.addView(valueView)
        }

        if (topRightIcon != 0) {
            val iconView = ImageView(context)
            iconView.id = topRightIconId
            // The drawable is set as the background, not as the image source.
            iconView.background = iconView.context.getDrawable(topRightIcon)
            iconView.layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    topMargin = getDp(4)
                    bottomMargin = getDp(4)
                    leftMargin = getDp(4)
                    rightMargin = getDp(4)
                }
            layout.addView(iconView)
        }

        if (topRightText != null) {
            val textView = TextView(context)
            textView.id = topRightTextId
            textView.text = topRightText
            textView.layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            textView.setTypeface(ResourcesCompat.getFont(textView.context, R.font.neulis)!!, Typeface.NORMAL)
            textView.setTextColor(textView.context.getColor(textColor))
            textView.textSize = 16F
            layout.addView(textView)
        }

        // Attaching happens last, after every child and constraint is in place.
        addView(layout)
    }

    /**
     * Truncates toward zero: 1 dp at density 1.5 gives 1 px, not 2.
     */
    private fun getDp(dp: Int) = (dp * resources.displayMetrics.density).toInt()

    private fun getSp(sp: Int) = (sp * resources.displayMetrics.scaledDensity).toInt()
}
