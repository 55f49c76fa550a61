/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the base class and
 * answers false. That event then stays with the child view instead of propagating.
 */
package com.norvino.baselib.custom

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 与可缩放图片同用的 ViewPager（忽略多指缩放时的越界异常）
 */
class HackyViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }
}
