/*
 * Handles the reply to a follow toggle on the singer screen: the message is always toasted, and
 * only on success the follow flag flips between 1 and 0 and the imgGz icon is swapped to match.
 */
package com.valravex.music.activity.singer

import android.widget.ImageView
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class SingerDetailActivityFollowSingerClosure : BaseObservableSubscriber<ResultBean<Any>> {
    var activity: SingerDetailActivity

    constructor(application: SingerDetailActivity) : super(application) {
        activity = application
    }

    override fun onSuccess(t: ResultBean<Any>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {
            // Any value other than 1, including a null singerBean, takes the else branch; with a
            // null bean the icon still changes but no flag is stored.
            if (activity.singerBean?.follow == 1) {
                activity.findViewById<ImageView>(R.id.imgGz).setImageResource(R.mipmap.btn_gz_2)
                activity.singerBean?.follow = 0
            } else {
                activity.findViewById<ImageView>(R.id.imgGz).setImageResource(R.mipmap.btn_ygz)
                activity.singerBean?.follow = 1
            }
        }
    }

    override fun onFailed(t:String?) {
        ToastUtils.showShort(t)
    }
}
