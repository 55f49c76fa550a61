/*
 * Handles the reply to a collect toggle for one RecomBean: success flips isCollect between 0 and 1
 * and shows the matching icon in ivFavorite through Glide, while a failed or unsuccessful reply
 * only shows a toast.
 */
package com.valravex.music.fragment

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class DynamicRecomFragmentUpdateDynamicLikeClosure(private val recomBean: RecomBean,
                            private val fragment: DynamicRecomFragment,
                            private val ivFavorite: ImageView) : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // A non-zero isCollect is treated as collected and set to 0; with no activity attached
            // the flag still changes but ivFavorite keeps its old image.
            if (recomBean.isCollect == 0) {
                recomBean.isCollect = 1
                fragment.activity?.let { Glide.with(it).load(R.mipmap.ic_recom_collect).into(ivFavorite) }
            } else {
                recomBean.isCollect = 0
                fragment.activity?.let { Glide.with(it).load(R.mipmap.ic_recom_collectn).into(ivFavorite) }
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
