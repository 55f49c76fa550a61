/*
 * Handles the login response: a rejected result or a request error only shows a toast, while
 * success goes through loginSuccess, which ThirdLoginSubscriber reuses.
 */
package com.valravex.music.activity

import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.valravex.music.MainActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.SharePreUser

/**
 * 登录的请求回调，成功后保存token并进入首页
 */
open class LoginSubscriber(private val activity: LoginActivity) : BaseObservableSubscriber<ResultBean<UserBean>>(activity) {

    override fun onSuccess(t: ResultBean<UserBean>) {
        if (t.isSuccess) {
            loginSuccess(t.data)
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }

    // 保存登录信息，没有首页时打开首页，关闭登录页
    protected fun loginSuccess(user: UserBean?) {
        // A null user or id gives an empty alias.
        JPushInterface.setAlias(activity, 1, user?.id ?: "")
        SharePreUser.saveString(Constance.TOKEN.v2, user?.token.toString())
        if (MainActivity.instance == null) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
        // The login screen closes in both cases, whether or not the home screen was just started.
        activity.finish()
    }
}
