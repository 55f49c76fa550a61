/*
 * Subscribes to a publish call's result and toasts the server message; only a successful result
 * clears the saved "dynamic" preference, reports RESULT_OK and closes the activity.
 */
package com.valravex.music.activity.home

import android.app.Activity
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.SharePreUser

class PublishDynamicActivityPublishOfficialDynamicClosure(private val activity: PublishDynamicActivity) : BaseObservableSubscriber<ResultBean<Any>>(activity) {
    override fun onSuccess(t: ResultBean<Any>) {
        ToastUtils.showShort(t.msg)
        // Otherwise the activity stays open and the saved preference is kept.
        if (t.isSuccess) {
            SharePreUser.clear("dynamic")
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
