/*
 * Subscriber for a ResultBean<String> request whose success and failure handlers are both empty,
 * so any response or error is ignored.
 */
package com.valravex.music.service

import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

class PlayerServiceUpdatePlayNumClosure : BaseObservableSubscriber<ResultBean<String>>() {

    override fun onSuccess(resultBean: ResultBean<String>) {
    }

    override fun onFailed(errMsg: String?) {
    }
}
