/*
 * Handles the first step of asking for a verification code. On a successful result it builds a
 * sign, the MD5 of the phone number, the returned data and a fixed suffix, then calls
 * activity.getValidCode with the phone and that sign. Any failure calls onFinish on the activity's
 * timeCount, and only an unsuccessful result also shows the server message.
 */
package com.valravex.music.activity.personal

import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.MD5Utils

class SingerAuthenticationTimestampSubscriber(private val phone: String,activity: SingerAuthenticationActivity):BaseObservableSubscriber<ResultBean<String>>() {

    private val activity: SingerAuthenticationActivity = activity

    override fun onSuccess(t: ResultBean<String>) {
        // 加密数据，传输到后台
        if (t.isSuccess) {
            val sign = MD5Utils.encode(phone + t.data + "ddMusic")
            activity.getValidCode(phone,sign)
        } else {
            activity.timeCount.onFinish()
            // 弹窗，提示失败原因
            ToastUtils.showShort(t.msg)
        }

    }

    override fun onFailed(error: String?) {
        activity.timeCount.onFinish()
    }
}
