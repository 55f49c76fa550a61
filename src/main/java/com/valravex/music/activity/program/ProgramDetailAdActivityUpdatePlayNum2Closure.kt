/*
 * Subscriber for a play-count update request. Unlike the activity-bound subscribers, it is built
 * with the base class's no-argument constructor.
 */
package com.valravex.music.activity.program

import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

class ProgramDetailAdActivityUpdatePlayNum2Closure : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {

        }
    }

    override fun onFailed(t: String?) {

    }
}
