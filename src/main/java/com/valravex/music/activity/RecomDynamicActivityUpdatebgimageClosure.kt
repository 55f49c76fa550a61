/*
 * Handles the reply to a like toggle. On success it flips the bean's like flag, adjusts its like
 * count by one, reloads the like icon and then shows the new count. A failed result toasts the
 * server message.
 */
package com.valravex.music.activity

import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class RecomDynamicActivityUpdatebgimageClosure(
    private val recomBean: RecomBean,
    private val activity: RecomDynamicActivity
) : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // A flag of 0 means not liked, so, for example, a likeCount of 7 becomes 8 and the
            // flag becomes 1.
            if (recomBean.isLike == 0) {
                recomBean.isLike = 1
                recomBean.likeCount ++
                Glide.with(activity).load(R.mipmap.ic_recom_like).into(activity.ivLike!!)
            }else{
                recomBean.isLike = 0
                recomBean.likeCount --
                Glide.with(activity).load(R.mipmap.ic_recom_liken).into(activity.ivLike!!)
            }
            activity.tvLikeCount?.text = recomBean.likeCount.toString()
        }else{
            ToastUtils.showShort(t.msg)
        }
    }


    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
