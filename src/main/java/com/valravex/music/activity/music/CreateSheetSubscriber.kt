/*
 * Handles the createSheet reply for CreateMusicListActivity. The server message is shown either
 * way, and only on success does the activity return RESULT_OK to its caller and finish.
 */
package com.valravex.music.activity.music

import android.app.Activity

import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class CreateSheetSubscriber(val activity: CreateMusicListActivity):
    BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess){
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
