/*
 * Subscriber for the user-info update request. The server message is toasted whether or not the
 * request succeeded, and only a successful result jumps back to the main screen. A failure toasts
 * the error text.
 */
package com.valravex.music.fragment

import androidx.fragment.app.FragmentActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class HeadListFragmentUpdateUserInfoClosure(currActivity: FragmentActivity) : BaseObservableSubscriber<ResultBean<String>>(currActivity) {
    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {
            AppUtils.jumpToMain()
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
