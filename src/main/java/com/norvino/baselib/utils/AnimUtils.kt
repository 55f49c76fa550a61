package com.norvino.baselib.utils

import android.view.animation.Animation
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
}
