/*
 * Draws a filled sine wave that scrolls while animating. startAnimation replaces any running
 * animator with one that sweeps phase from 0 to 2π each second, repeating forever, and invalidates
 * on every frame. onDraw then traces one full period across the width, shifted by phase.
 * clearAnimation also cancels that animator.
 */
package com.norvino.baselib.custom

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.sin

/**
 * 加载中的波浪动画
 */
class WaveView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2CB492") }
    private val path = Path()
    private var phase = 0f
    private var animator: ValueAnimator? = null

    fun startAnimation() {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                phase = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun clearAnimation() {
        super.clearAnimation()
        animator?.cancel()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        path.reset()
        path.moveTo(0f, h)
        var x = 0f
        while (x <= w) {
            // The wave is centred at half the height with an amplitude of h/6 and sampled every 4
            // px. With w 200, h 60 and phase 0, x 50 gives 30 + 10 = 40.
            path.lineTo(x, h / 2 + h / 6 * sin(x / w * 2 * Math.PI + phase).toFloat())
            x += 4f
        }
        path.lineTo(w, h)
        path.close()
        canvas.drawPath(path, paint)
    }
}
