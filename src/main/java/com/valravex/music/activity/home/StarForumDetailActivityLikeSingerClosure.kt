/*
 * Handles the server reply to a like toggle from StarForumDetailActivity. The server message is
 * always shown. On success the activity's forumBean like flag is flipped and likeNum moves by one.
 * Then tvLikeNum's text and its leading drawable are refreshed from the updated bean.
 */
package com.valravex.music.activity.home

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class StarForumDetailActivityLikeSingerClosure(val activity: StarForumDetailActivity):
    BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess){
            if (activity.forumBean?.like==1){
                activity.forumBean?.like=0
                activity.forumBean?.let {
                    // The count is decremented only while positive, so a count of 0 stays at 0
                    // instead of becoming -1.
                    if (it.likeNum>0){
                        activity.forumBean?.likeNum = it.likeNum-1
                    }else{
                        activity.forumBean?.likeNum = 0
                    }
                }
            }else{
                activity.forumBean?.like=1
                activity.forumBean?.let {
                    activity.forumBean?.likeNum = it.likeNum+1
                }
            }
            // The count goes through String.format so the TextView receives text rather than an
            // integer, which setText would read as a resource id.
            activity.findViewById<TextView>(R.id.tvLikeNum).text =
                String.format("%s",activity.forumBean?.likeNum)
            if (activity.forumBean?.like==1){
                activity.findViewById<TextView>(R.id.tvLikeNum)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(activity, R.drawable.icon_ydz),null,null,null)
            }else{
                activity.findViewById<TextView>(R.id.tvLikeNum)
                    .setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(activity, R.mipmap.icon_dz),null,null,null)
            }
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
