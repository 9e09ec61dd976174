/*
 * A layout that inflates full_page_loader and pulses its ball image while on screen. The animation
 * set is built once at construction, started when the view is attached to a window and cancelled
 * when it is detached, so it runs only while shown.
 */
package com.belratro.core

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout

class FullPageLoader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){

    private var animatorSet: AnimatorSet? = null

    init {
        inflate(context, R.layout.full_page_loader, this)
        setupAnimation()
    }

    private fun setupAnimation() {
        val ballImageView = findViewById<ImageView>(R.id.ball_image_view)

        // Both axes go from 1x to 2x and back over 800 ms and restart forever, so the ball grows
        // and shrinks evenly.
        val scaleUpAndDown = ObjectAnimator.ofFloat(ballImageView, "scaleX", 1f, 2f, 1f)
        val scaleUpAndDownY = ObjectAnimator.ofFloat(ballImageView, "scaleY", 1f, 2f, 1f)

        scaleUpAndDown.duration = 800
        scaleUpAndDown.repeatCount = ObjectAnimator.INFINITE
        scaleUpAndDown.repeatMode = ObjectAnimator.RESTART

        scaleUpAndDownY.duration = 800
        scaleUpAndDownY.repeatCount = ObjectAnimator.INFINITE
        scaleUpAndDownY.repeatMode = ObjectAnimator.RESTART

        animatorSet = AnimatorSet().apply {
            playTogether(scaleUpAndDown, scaleUpAndDownY)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animatorSet?.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorSet?.cancel()
    }
}
