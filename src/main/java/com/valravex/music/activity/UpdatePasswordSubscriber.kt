/*
 * Handles the result of a password update for YouthModeActivity. A reply flagged as not
 * successful, or a failed request, shows its message as a short toast; a successful reply shows
 * nothing.
 */
package com.valravex.music.activity

import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class UpdatePasswordSubscriber(activity: YouthModeActivity) : BaseObservableSubscriber<ResultBean<UserBean>>(activity) {

    override fun onSuccess(t: ResultBean<UserBean>) {
        if (!t.isSuccess) {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
