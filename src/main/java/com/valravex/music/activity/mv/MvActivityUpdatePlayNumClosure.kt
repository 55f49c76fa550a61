package com.valravex.music.activity.mv

import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

class MvActivityUpdatePlayNumClosure : BaseObservableSubscriber<ResultBean<String>>() {

    override fun onSuccess(t: ResultBean<String>) {
        // The result is read but not acted on
        t.isSuccess
    }

    override fun onFailed(t: String?) {

    }
}
