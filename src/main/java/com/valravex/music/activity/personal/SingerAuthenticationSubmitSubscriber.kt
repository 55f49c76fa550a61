/*
 * Handles the server's answer to the singer authentication submission for
 * SingerAuthenticationActivity. A successful result shows the submitted notice and closes the
 * activity. An unsuccessful result shows the server's msg and keeps the activity open, and a
 * request failure shows the error text.
 */
package com.valravex.music.activity.personal

import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class SingerAuthenticationSubmitSubscriber(activity: SingerAuthenticationActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {

    private val activity: SingerAuthenticationActivity = activity

    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // 提示已提交
            ToastUtils.showShort(activity.resources.getString(R.string.alert_submit))
            activity.finish()
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(error: String?) {
        ToastUtils.showShort(error)
    }
}
