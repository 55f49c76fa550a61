/*
 * Handles the reply to a collect toggle. A successful result flips the bean's collect flag, moves
 * its count by one, and updates the icon and count label. An unsuccessful result toasts the server
 * message.
 */
package com.valravex.music.activity

import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class RecomDynamicActivityUpdateDynamicLikeClosure(
    private val recomBean: RecomBean,
    private val activity: RecomDynamicActivity
) : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // Any nonzero flag counts as collected, so, for example, a collectCount of 5 with flag
            // 1 becomes 4 with flag 0.
            if(recomBean.isCollect == 0){
                recomBean.isCollect = 1
                recomBean.collectCount ++
                Glide.with(activity).load(R.mipmap.ic_recom_collect).into(activity.ivFavorite!!)
            }else{
                recomBean.isCollect = 0
                recomBean.collectCount --
                Glide.with(activity).load(R.mipmap.ic_recom_collectn).into(activity.ivFavorite!!)
            }
            // The label is null-safe, so a missing view only skips the text update.
            activity.tvFavoriteCount?.text = recomBean.collectCount.toString()
        }else{
            ToastUtils.showShort(t.msg)
        }

    }


    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
