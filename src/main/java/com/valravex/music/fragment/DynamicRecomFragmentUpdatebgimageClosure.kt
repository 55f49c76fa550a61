/*
 * Handles the reply to a like toggle for one RecomBean: on success isLike flips between 0 and 1
 * and ivLike gets the matching icon through the fragment's activity; on failure only a toast
 * appears.
 */
package com.valravex.music.fragment

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class DynamicRecomFragmentUpdatebgimageClosure(private val recomBean: RecomBean,
                            private val fragment: DynamicRecomFragment,
                            private val ivLike: ImageView) : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // The flip happens only after the server confirms, so a failed request leaves both
            // isLike and the icon as they were; any non-zero value becomes 0.
            if (recomBean.isLike == 0) {
                recomBean.isLike = 1
                fragment.activity?.let { Glide.with(it).load(R.mipmap.ic_recom_like).into(ivLike) }
            } else {
                recomBean.isLike = 0
                fragment.activity?.let { Glide.with(it).load(R.mipmap.ic_recom_liken).into(ivLike) }
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
