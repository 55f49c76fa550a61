/*
 * Handles the reply to a like toggle: a successful reply flips isLike, moves likeCount by one,
 * swaps the like icon and rewrites the count. Any other outcome only shows a toast.
 */
package com.valravex.music.adapter

import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

//点赞/取消点赞
class VideoViewHolderUpdatebgimage1(
    private val recomBean: RecomBean,
    private val holder: MediaListAdapter.VideoViewHolder
) : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // The direction comes from the bean's current flag: isLike 1 with 8 likes becomes 0
            // with 7, and any other value becomes 1 and adds one.
            if (recomBean.isLike == 1) {
                recomBean.isLike = 0
                recomBean.likeCount--
                Glide.with(holder.itemView.context).load(R.mipmap.ic_recom_liken).into(holder.ivLike)
            } else {
                recomBean.isLike = 1
                recomBean.likeCount++
                Glide.with(holder.itemView.context).load(R.mipmap.ic_recom_like).into(holder.ivLike)
            }
            holder.tvLikeCount.text = recomBean.likeCount.toString()
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
