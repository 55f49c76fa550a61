/*
 * Calls onNegative for null or any value other than 1; a value of 1 triggers nothing here.
 */
package com.valravex.music

import com.norvino.baselib.callback.OnCallback

/**
 * 协议弹窗回调：1 为同意，其余为不同意
 */
abstract class AgreementCallback : OnCallback<Int> {
    override fun callback(t: Int?) {
        if (t != 1) onNegative()
    }

    abstract fun onNegative()
}
