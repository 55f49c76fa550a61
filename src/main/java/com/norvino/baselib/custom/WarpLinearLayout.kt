/*
 * Lays children out left to right and wraps to a new row when the next child would overrun the
 * width inside the padding. onMeasure and onLayout run the same arrange pass, the first only to
 * total the height and the second also to place the children, so the measured height and the
 * layout agree. The spacing setters store a gap and request a new layout.
 */
package com.norvino.baselib.custom

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * 自动换行布局
 */
class WarpLinearLayout(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    private var grivate = 0
    private var horizontalSpace = 0
    private var verticalSpace = 0

    fun setGrivate(grivate: Int) {
        this.grivate = grivate
        requestLayout()
    }

    fun setHorizontal_Space(space: Int) {
        horizontalSpace = space
        requestLayout()
    }

    fun setVertical_Space(space: Int) {
        verticalSpace = space
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        val height = arrange(MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight, false) + paddingTop + paddingBottom
        // Width always takes the spec size, even for WRAP_CONTENT. Height goes through
        // resolveSize, so EXACTLY and AT_MOST still bound it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        arrange(r - l - paddingLeft - paddingRight, true)
    }

    // 逐行排列子 View，返回总高度
    private fun arrange(maxWidth: Int, layout: Boolean): Int {
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // A row's first child never wraps, even if it is wider than maxWidth. With maxWidth
            // 100, widths of 40 and spacing 10, x goes 0, 50, then 100, so the third child wraps.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + verticalSpace
                rowHeight = 0
            }
            if (layout) {
                child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            }
            x += child.measuredWidth + horizontalSpace
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        return y + rowHeight
    }
}
