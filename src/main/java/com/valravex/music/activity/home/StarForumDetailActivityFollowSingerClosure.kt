/*
 * Handles the server reply to a follow toggle from StarForumDetailActivity. The server message is
 * always shown, and on success the activity's forumBean follow flag is flipped and the tvFollow
 * label is rewritten to match.
 */
package com.valravex.music.activity.home

import android.widget.TextView

import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class StarForumDetailActivityFollowSingerClosure(val activity: StarForumDetailActivity):
    BaseObservableSubscriber<ResultBean<Any>>(activity) {
    override fun onSuccess(t: ResultBean<Any>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess){
            // Only a value of 1 counts as followed; anything else is treated as not followed and
            // set to 1.
            if (activity.forumBean?.follow==1){
                activity.forumBean?.follow=0
            }else{
                activity.forumBean?.follow=1
            }
            // The flag is read after the flip, so the label shows the new state.
            if (activity.forumBean?.follow==1){
                activity.findViewById<TextView>(R.id.tvFollow).text =
                    activity.resources.getString(R.string.tips_ygz)
            }else{
                activity.findViewById<TextView>(R.id.tvFollow).text =
                    activity.resources.getString(R.string.tips_gz)
            }
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
