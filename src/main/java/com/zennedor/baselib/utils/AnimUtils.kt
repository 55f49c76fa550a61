/*
 * Builds vertical TranslateAnimation objects with their duration set and returns them to the
 * caller, which starts them.
 */
package com.zennedor.baselib.utils

import android.view.animation.Animation
import android.view.animation.TranslateAnimation

object AnimUtils {
    /**
     * 获取垂直平移动画
     * @param start [Float]
     * @param end [Float]
     * @param durationMillis [Long]
     * @return [Animation]
     */
    fun getTranslateVerticalAnimation(start: Float, end: Float, durationMillis: Long): Animation {
        // Both X values are 0, so the view only moves vertically; start and end are fractions of
        // the parent's height, e.g. start 1f and end 0f slide it up from one parent height below.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_PARENT,
            0f, Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, start, Animation.RELATIVE_TO_PARENT, end
        )
        animation.duration = durationMillis
        return animation
    }

    fun topToBottom(): Animation {
        // Runs from 0 to -1 of the view's own height, moving it upward by exactly its height over
        // 450 ms.
        val animation = TranslateAnimation(Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f
        )
        animation.duration = 450
        return animation
    }
}
