/*
 * Handles the reply to a singer profile update: the server message is always toasted, and on
 * success a non-empty intro from the activity's param map is copied into the cached MyApp user
 * bean.
 */
package com.valravex.music.activity.singer

import android.text.TextUtils
import com.valravex.music.MyApp
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class SingerDetailActivityUpdateUserInfoClosure : BaseObservableSubscriber<ResultBean<String>> {
    var activity: SingerDetailActivity

    constructor(application: SingerDetailActivity) : super(application) {
        activity = application
    }

    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {
            // An empty or missing intro leaves the cached value untouched, so an update that only
            // changed headImg keeps the old intro.
            if (!TextUtils.isEmpty(activity.param["intro"])) {
                MyApp.getUserBean()?.intro = activity.param["intro"]
            }
        }
    }

    override fun onFailed(t:String?) {
        ToastUtils.showShort(t)
    }
}
