/*
 * Shows the message from a delete reply as a short toast, and on a failure shows the error text
 * instead.
 */
package com.valravex.music.activity

import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class RecomDynamicActivityDeletedynamicClosure : BaseObservableSubscriber<ResultBean<String?>>() {
    override fun onSuccess(t: ResultBean<String?>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {

        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
