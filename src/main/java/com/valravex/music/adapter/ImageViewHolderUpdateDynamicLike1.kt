/*
 * Handles the reply to a collect toggle for one list item. After a successful reply it flips the
 * bean's collect flag, moves the count, swaps the icon and rewrites the count text; otherwise it
 * only shows a toast.
 */
package com.valravex.music.adapter

import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

//收藏/取消收藏
class ImageViewHolderUpdateDynamicLike1(
    private val recomBean: RecomBean,
    private val holder: MediaListAdapter.ImageViewHolder
) : BaseObservableSubscriber<ResultBean<String>>() {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // State changes only after the server accepts, based on the bean's current flag:
            // isCollect 1 with a count of 5 becomes 0 with 4.
            if (recomBean.isCollect == 1) {
                recomBean.isCollect = 0
                recomBean.collectCount--
                Glide.with(holder.itemView.context).load(R.mipmap.ic_recom_collectn).into(holder.ivFavorite)
            } else {
                recomBean.isCollect = 1
                recomBean.collectCount++
                Glide.with(holder.itemView.context).load(R.mipmap.ic_recom_collect).into(holder.ivFavorite)
            }
            holder.tvFavoriteCount.text = recomBean.collectCount.toString()
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
