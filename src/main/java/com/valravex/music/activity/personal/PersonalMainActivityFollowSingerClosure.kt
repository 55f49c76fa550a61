/*
 * Handles the reply to a follow or unfollow request for the profile shown in PersonalMainActivity.
 * It always shows the server message. On success it flips the follow button text and the cached
 * userInfo.isFollow flag between 1 and 0.
 */
package com.valravex.music.activity.personal

import android.widget.TextView

import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class PersonalMainActivityFollowSingerClosure(
    private val activity: PersonalMainActivity
) : BaseObservableSubscriber<ResultBean<Any>>(activity) {
    override fun onSuccess(t: ResultBean<Any>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess()) {
            val bean = activity.userInfo
            val follow = bean?.isFollow
            // Counts as followed only when userInfo exists and isFollow is exactly 1. A null
            // userInfo or a null isFollow falls to the else branch, which shows the followed text
            // and writes 1 only when userInfo is not null.
            val i = bean != null && follow != null && (follow == 1)
            if (i) {
                activity.findViewById<TextView>(R.id.btnFollow).text = AppUtils.getString(R.string.tips_gz)
                activity.userInfo?.isFollow = 0
            } else {
                activity.findViewById<TextView>(R.id.btnFollow).text = AppUtils.getString(R.string.tips_ygz)
                activity.userInfo?.isFollow = 1
            }
        }
    }

    /**
     * Shows the failure text and leaves the button and userInfo unchanged.
     */
    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
