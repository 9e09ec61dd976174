/*
 * A text span that draws and measures text with a given Typeface, faking any bold or italic that
 * the previous typeface had and the new one lacks.
 */
package com.belratro.core

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan : TypefaceSpan {
    private val mNewType: Typeface

    constructor(type: Typeface) : super("") {
        mNewType = type
    }

    constructor(family: String, type: Typeface) : super(family) {
        mNewType = type
    }

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, mNewType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, mNewType)
    }

    companion object {
        private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
            val oldStyle: Int
            val old = paint.typeface
            oldStyle = old?.style ?: 0
            // Style bits set on the old typeface but missing from the new one. Old BOLD_ITALIC (3)
            // with a NORMAL (0) new typeface gives 3, so both fake bold and a -0.25 skew are
            // applied.
            val fake = oldStyle and tf.style.inv()

            // Fake bold.
            if (fake and Typeface.BOLD != 0) paint.setFakeBoldText(true)
            // Fake italic.
            if (fake and Typeface.ITALIC != 0) paint.setTextSkewX(-0.25f)
            paint.setTypeface(tf)
        }
    }
}
