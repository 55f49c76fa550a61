/*
 * Handles one page response for the list in RankingMoreActivity, either a fresh refresh or an
 * appended load. On success it replaces or extends musicList, redraws the adapter, shows the first
 * track's image as the background and enables load-more only while items remain. On an error
 * result or a failed request it steps the page counter back after a load and shows the message.
 */
package com.valravex.music.activity.music

import com.valravex.music.R
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.ImageLoader

class RankingMoreSubscriber(
    private val activity: RankingMoreActivity,
    private val isLoad: Boolean
) : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>(activity) {
    override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
        // Drop the response once the activity is finishing, because every step below touches its
        // views or adapter.
        if (activity.isFinishing) return
        activity.finishRefresh(activity.findViewById(R.id.refresh))
        if (t.isSuccess) {
            // A refresh (isLoad false) replaces the list, while a load appends the new page to it.
            if (!isLoad) activity.musicList.clear()
            t.data?.list?.let { activity.musicList.addAll(it) }
            activity.musicAdapter?.notifyDataSetChanged()
            if (activity.musicList.isNotEmpty()) {
                ImageLoader.showImage(activity, activity.musicList[0].musicImg, activity.findViewById(R.id.imgBg))
            }

            // no more pages once every item of the list has been loaded
            val isFull = t.data?.let { activity.musicList.size == it.total } ?: false
            // Null data gives false and keeps load-more on; with a total of 40 and 40 items held,
            // it is switched off.
            if (isFull) {
                activity.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            } else {
                activity.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
            }
        } else {
            // Only a load moves the shared PageBean.defNum back by one; a refresh leaves it
            // unchanged.
            if (isLoad) PageBean.defNum--
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        // Same page rollback as an error result, then the refresh indicator is closed and the
        // error text is shown.
        if (isLoad) PageBean.defNum--
        activity.finishRefresh(activity.findViewById(R.id.refresh))
        ToastUtils.showShort(t)
    }
}
