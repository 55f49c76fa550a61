/*
 * Handles the answer to the verification code request. A successful result is only logged. An
 * unsuccessful result or a request failure shows the message and then calls onFinish on the
 * activity's timeCount at once.
 */
package com.valravex.music.activity.personal

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class SingerAuthenticationValidCodeSubscriber(activity: SingerAuthenticationActivity) :  BaseObservableSubscriber<ResultBean<String>>(activity) {

    private val activity: SingerAuthenticationActivity = activity

    override fun onSuccess(t: ResultBean<String>) {
        LogUtils.e("====验证码==")
        if (!t.isSuccess) {
            ToastUtils.showShort(t.msg)
            activity.timeCount.onFinish()
        }
    }

    override fun onFailed(error: String?) {
        ToastUtils.showShort(error)
        activity.timeCount.onFinish()
    }

}
