/*
 * Handles the sharesave reply for CreatingLyricsActivity. Success shows the
 * alert_upload_file_success string and closes the screen, while a rejected request shows the
 * server message and leaves the screen open.
 */
package com.valravex.music.activity.music

import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class SaveLrcSubscriber(val activity:CreatingLyricsActivity) :
    BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            ToastUtils.showShort(AppUtils.getString(R.string.alert_upload_file_success))
            activity.finish()
        }else{
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
