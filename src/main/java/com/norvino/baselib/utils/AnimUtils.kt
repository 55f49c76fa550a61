/*
 * Builds view animations: vertical slides measured in parent or own heights, and an endless
 * rotation. updateAnimStatus drives an animator from initAnim so it turns while playing and holds
 * its angle when paused.
 */
package com.norvino.baselib.utils

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.TranslateAnimation

object AnimUtils {
    //适用 伸缩 显影
    fun getTranslateVerticalAnimation(start: Float, end: Float, durationMillis: Long): Animation {
        val mHiddenAction: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
            Animation.RELATIVE_TO_PARENT, start, Animation.RELATIVE_TO_PARENT, end
        )
        mHiddenAction.duration = durationMillis
        return mHiddenAction
    }

    //适用打开到关闭
    fun topToBottom(): Animation {
        val animation: Animation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1.0f
        )
        animation.duration = 450
        return animation
    }

    //封面旋转动画
    fun initAnim(view: View?): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, "rotation", 0f, 360f)
        animator.duration = 20000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.RESTART
        animator.interpolator = LinearInterpolator()
        return animator
    }

    //播放时转动，暂停时停住
    fun updateAnimStatus(isPlay: Boolean, animator: ObjectAnimator?) {
        animator ?: return
        if (isPlay) {
            if (!animator.isStarted) animator.start() else if (animator.isPaused) animator.resume()
        } else if (animator.isStarted) {
            animator.pause()
        }
    }
}
