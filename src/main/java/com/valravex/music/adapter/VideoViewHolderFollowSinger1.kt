/*
 * Handles the reply to a follow toggle: on success it flips the bean's isFollow flag and swaps the
 * follow icon to match. A rejected or failed request leaves the bean untouched and shows a toast.
 */
package com.valravex.music.adapter

import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

//关注/取消关注
class VideoViewHolderFollowSinger1(
    private val recomBean: RecomBean,
    private val holder: MediaListAdapter.VideoViewHolder
) : BaseObservableSubscriber<ResultBean<Any>>() {
    override fun onSuccess(t: ResultBean<Any>) {
        if (t.isSuccess) {
            // Any value other than 1, 0 included, is treated as not followed and becomes 1.
            if (recomBean.isFollow == 1) {
                recomBean.isFollow = 0
                Glide.with(holder.itemView.context).load(R.mipmap.ic_recom_add).into(holder.ivFollow)
            } else {
                recomBean.isFollow = 1
                Glide.with(holder.itemView.context).load(R.mipmap.ic_recom_yes).into(holder.ivFollow)
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
