package com.belratro.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Draws drawableResId clipped to a pie wedge starting at 12 o'clock. Percentage 25 gives a 90°
 * clockwise sweep.
 */
class PercentageDrawableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    @DrawableRes
    var drawableResId: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    var percentage: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The drawable is resolved on every draw and stretched to the full view size; none is set
        // while the id is still 0.
        if (drawableResId == 0) return
        val drawable = ContextCompat.getDrawable(context, drawableResId) ?: return
        val bounds = RectF(0f, 0f, width.toFloat(), height.toFloat())
        drawable.bounds = bounds.toRect()

        val sweep = (percentage / 100f) * 360f

        path.reset()
        if (sweep >= 360f) {
            // arcTo takes the sweep mod 360, so a full sweep is the whole oval.
            path.addOval(bounds, Path.Direction.CW)
        } else {
            path.moveTo(bounds.centerX(), bounds.centerY())
            path.arcTo(bounds, -90f, sweep)
            path.lineTo(bounds.centerX(), bounds.centerY())
        }

        canvas.clipPath(path)
        drawable.draw(canvas)
    }
}

/**
 * Each coordinate is truncated toward zero, e.g. 10.9 becomes 10.
 */
fun RectF.toRect(): Rect = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
