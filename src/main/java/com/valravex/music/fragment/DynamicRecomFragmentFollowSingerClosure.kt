/*
 * Handles the reply to a follow toggle for one RecomBean: on success it flips isFollow between 0
 * and 1 and loads the matching icon into ivFollow; otherwise it only shows a toast.
 */
package com.valravex.music.fragment

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class DynamicRecomFragmentFollowSingerClosure(private val recomBean: RecomBean,
                             private val fragment: DynamicRecomFragment,
                             private val ivFollow: ImageView) : BaseObservableSubscriber<ResultBean<Any>>() {
    override fun onSuccess(t: ResultBean<Any>) {
        if (t.isSuccess) {
            // Any value other than 0 counts as followed and becomes 0. If the fragment has no
            // activity, the flag still flips but the icon is not reloaded.
            if (recomBean.isFollow == 0) {
                recomBean.isFollow = 1
                fragment.activity?.let { Glide.with(it).load(R.mipmap.ic_recom_yes).into(ivFollow) }
            } else {
                recomBean.isFollow = 0
                fragment.activity?.let { Glide.with(it).load(R.mipmap.ic_recom_add).into(ivFollow) }
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
