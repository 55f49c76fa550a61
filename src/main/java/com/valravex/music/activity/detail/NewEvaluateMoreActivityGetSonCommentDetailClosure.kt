/*
 * Fills the comment-detail header of NewEvaluateMoreActivity (avatar, level badge, nickname, time,
 * content) from a ForumBean reply. The refresh is finished on success and on failure; a null data
 * field leaves the header as it was.
 */
package com.valravex.music.activity.detail

import android.text.TextUtils
import android.view.View
import com.valravex.music.R
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.ImageLoader

class NewEvaluateMoreActivityGetSonCommentDetailClosure(private val activity: NewEvaluateMoreActivity) : BaseObservableSubscriber<ResultBean<ForumBean?>>(activity) {
    override fun onSuccess(t: ResultBean<ForumBean?>) {
        // Returning here skips the views of a closing screen, and the refresh is not finished in
        // that case.
        if (activity.isFinishing)
            return
        activity.finishRefresh(activity.refresh)
        if (t.isSuccess()) {
            t.data?.let {
                ImageLoader.showImage(activity, it.headImg, R.drawable.icon_mrtx, activity.imgDetailHead)

                // The badge becomes INVISIBLE, keeping its space, only when both names are empty;
                // in Zw mode levelNameZw wins, falling back to levelName when null, e.g. null and
                // "V2" shows "V2".
                if (TextUtils.isEmpty(it.levelName) && TextUtils.isEmpty(it.levelNameZw)) {
                    activity.tvDetailVip?.visibility = View.INVISIBLE
                } else {
                    activity.tvDetailVip?.visibility = View.VISIBLE
                    if (AppUtils.isZw())
                        activity.tvDetailVip?.text = it.levelNameZw ?: it.levelName
                    else
                        activity.tvDetailVip?.text = it.levelName
                }
                activity.tvCommentName?.text = it.nickname
                activity.tvTime?.text = AppUtils.splitTime(it.createTime)
                activity.tvContent?.text = it.content
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        activity.finishRefresh(activity.refresh)
        ToastUtils.showShort(t)
    }
}
