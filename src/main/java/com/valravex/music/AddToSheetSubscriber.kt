/*
 * Stays silent on success. It toasts the server's msg when the result is not a success, and toasts
 * the failure text when the request fails.
 */
package com.valravex.music

import android.app.Activity
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 收藏音乐
 */
class AddToSheetSubscriber(activity: Activity) : BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        if (!t.isSuccess) {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
