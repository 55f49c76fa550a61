/*
 * Subscriber for a mark-as-read request that ignores both the result and any failure, so nothing
 * changes on screen.
 */
package com.valravex.music.activity

import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

class RecomDynamicActivityMarkdynamicasreadClosure : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {

    }

    override fun onFailed(t: String?) {

    }
}
