/*
 * Receives the play-count update response; success and failure are both ignored, so callers get no
 * feedback.
 */
package com.valravex.music

import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 更新播放量
 */
class PlayNumSubscriber : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
    }

    override fun onFailed(t: String?) {
    }
}
