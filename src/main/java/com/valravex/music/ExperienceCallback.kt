/*
 * Calls onRight only for the value 0; null and all other values do nothing.
 */
package com.valravex.music

import com.norvino.baselib.callback.OnCallback

/**
 * 体验卡弹窗回调：0 为右侧按钮
 */
abstract class ExperienceCallback : OnCallback<Int> {
    override fun callback(t: Int?) {
        if (t == 0) onRight()
    }

    abstract fun onRight()
}
