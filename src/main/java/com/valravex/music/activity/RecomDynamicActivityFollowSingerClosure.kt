/*
 * Handles the reply to a follow toggle. A successful result flips the bean's follow flag between 0
 * and 1 and swaps the follow icon to match, while an unsuccessful one toasts the server message.
 */
package com.valravex.music.activity

import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class RecomDynamicActivityFollowSingerClosure(
    private val recomBean: RecomBean,
    private val activity: RecomDynamicActivity
) : BaseObservableSubscriber<ResultBean<Any>>() {
    override fun onSuccess(t: ResultBean<Any>) {
        if (t.isSuccess) {
            // Any value other than 0 counts as followed and resets to 0.
            if (recomBean.isFollow == 0) {
                recomBean.isFollow = 1
                Glide.with(activity).load(R.mipmap.ic_recom_yes).into(activity.ivFollow!!)
            } else {
                recomBean.isFollow = 0
                Glide.with(activity).load(R.mipmap.ic_recom_add).into(activity.ivFollow!!)
            }
        } else {
            ToastUtils.showShort(t.msg)
        }

    }


    override fun onFailed(t: String?) {
        // Uses a fixed message when the error text is null.
        ToastUtils.showShort(t ?: "操作失败")
    }
}
