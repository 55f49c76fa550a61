/*
 * Handles the password-change response. The refresh animation is always stopped. Only a failure,
 * whether reported by the server or by the request itself, shows its message as a toast, so a
 * success has no visible effect here.
 */
package com.valravex.music.activity

import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 修改密码的请求回调
 */
class FeaturedAlbumsActivityUpdatepasswordClosure(private val activity: FeaturedAlbumsActivity) :
    BaseObservableSubscriber<ResultBean<UserBean>>(activity) {

    override fun onSuccess(t: ResultBean<UserBean>) {
        activity.refresh?.finishRefresh()
        if (!t.isSuccess) {
            ToastUtils.showShort(t.msg)
        }

    }

    override fun onFailed(t: String?) {
        activity.refresh?.finishRefresh()
        ToastUtils.showShort(t)
    }

}
