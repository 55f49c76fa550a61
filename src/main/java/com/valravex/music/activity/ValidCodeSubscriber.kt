/*
 * Handles the verification-code response; a rejected or failed request shows the message and calls
 * timeCount.onFinish on the login screen to end the countdown early, while success only logs.
 */
package com.valravex.music.activity

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 获取验证码的请求回调，失败时结束倒计时
 */
class ValidCodeSubscriber(private val activity: LoginActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {

    override fun onSuccess(t: ResultBean<String>) {
        LogUtils.e("====验证码==")
        if (!t.isSuccess) {
            ToastUtils.showShort(t.msg)
            activity.timeCount.onFinish()
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
        activity.timeCount.onFinish()
    }
}
