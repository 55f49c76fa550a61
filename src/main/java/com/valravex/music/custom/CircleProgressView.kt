package com.valravex.music.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.utils.StyleUtils
import kotlin.math.min

/**
 * 圆形播放进度
 */
class CircleProgressView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val stroke = SizeUtils.dp2px(2f).toFloat()
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.parseColor("#E5E5E5")
    }
    private val proPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        strokeCap = Paint.Cap.ROUND
    }
    private val rect = RectF()
    private var percentage = 0f

    //进度 0~100
    fun setPercentage(percentage: Float) {
        this.percentage = if (percentage.isNaN()) 0f else percentage.coerceIn(0f, 100f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = min(width, height) / 2f - stroke / 2
        if (radius <= 0) return
        val cx = width / 2f
        val cy = height / 2f
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawCircle(cx, cy, radius, bgPaint)
        proPaint.color = StyleUtils.deftextColor()
        //从顶部顺时针
        canvas.drawArc(rect, -90f, 360f * percentage / 100f, false, proPaint)
    }
}
