/*
 * Handles a third-party login response: with no bound phone, BindPhoneActivity opens with type,
 * thirdId and unionId from param; otherwise login finishes as in LoginSubscriber. Request errors
 * use the inherited onFailed.
 */
package com.valravex.music.activity

import android.os.Bundle
import android.text.TextUtils
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.utils.ToastUtils

/**
 * 第三方登录的请求回调，未绑定手机号时去绑定，否则直接登录
 */
class ThirdLoginSubscriber(private val activity: LoginActivity, private val param: Map<String, String>) :
    LoginSubscriber(activity) {

    override fun onSuccess(t: ResultBean<UserBean>) {
        if (!t.isSuccess) {
            ToastUtils.showShort(t.msg)
        } else if (TextUtils.isEmpty(t.data?.bindPhone)) {
            val bundle = Bundle()
            bundle.putString("type", param["type"])
            bundle.putString("thirdId", param["thirdId"])
            bundle.putString("unionId", param["unionId"])
            activity.startActivity(BindPhoneActivity::class.java, bundle)
        } else {
            loginSuccess(t.data)
        }
    }
}
