/*
 * Disables the clicked view on each click, starts a background coroutine that re-enables it later
 * on the main thread, and then forwards the click to onClickView.
 */
package com.norvino.baselib.callback

import android.view.View
import com.norvino.baselib.BaseApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface IClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        if (isFastClick(v)) {
            onClickView(v)
        }
    }

    fun onClickView(view: View?)

    // 点击后禁用View，600ms后在主线程重新启用
    private fun isFastClick(v: View?): Boolean {
        flag = true
        v?.isEnabled = false
        BaseApp.ioScope?.launch {
            delay(600)
            withContext(Dispatchers.Main) {
                v?.isEnabled = true
            }
        }
        return flag
    }

    companion object {
        /**
         * Shared by every implementer through the companion object.
         */
        var flag = false
    }
}
