/*
 * Fills the comment header views of EvaluateMoreActivity from a single ForumBean returned by a
 * comment detail request: avatar, level badge, nickname, formatted time and content.
 */
package com.valravex.music.activity.detail

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.valravex.music.R
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.ImageLoader

class EvaluateMoreActivityGetSonCommentDetailClosure(private val activity: EvaluateMoreActivity) :
    BaseObservableSubscriber<ResultBean<ForumBean?>>(activity) {
    override fun onSuccess(t: ResultBean<ForumBean?>) {
        // A reply can arrive after the activity has started finishing, and in that case no views
        // are touched.
        if (activity.isFinishing) return
        activity.finishRefresh(activity.findViewById(R.id.refresh))
        if (t.isSuccess) {
            t.data?.let {
                ImageLoader.showImage(
                    activity,
                    it.headImg,
                    R.drawable.icon_mrtx,
                    activity.findViewById<RoundedImageView>(R.id.imgDetailHead)
                )
                // The badge is hidden with INVISIBLE, so it keeps its space in the layout. It is
                // shown when either level name is non-empty.
                if (TextUtils.isEmpty(it.levelName) && TextUtils.isEmpty(it.levelNameZw))
                    activity.findViewById<TextView>(R.id.tvDetailVip).visibility = View.INVISIBLE
                else {
                    activity.findViewById<TextView>(R.id.tvDetailVip).visibility = View.VISIBLE
                    // In this branch levelNameZw is preferred, and levelName is used only when it
                    // is null. An empty but non-null levelNameZw is still shown.
                    if (AppUtils.isZw()) activity.findViewById<TextView>(R.id.tvDetailVip).text = it.levelNameZw ?: it.levelName
                    else activity.findViewById<TextView>(R.id.tvDetailVip).text = it.levelName
                }
                activity.findViewById<TextView>(R.id.tvCommentName).text = it.nickname
                activity.findViewById<TextView>(R.id.tvTime).text = AppUtils.splitTime(it.createTime)
                activity.findViewById<TextView>(R.id.tvContent).text = it.content
            }
        } else ToastUtils.showShort(t.msg)
    }

    override fun onFailed(t: String?) {
        activity.finishRefresh(activity.findViewById(R.id.refresh))
        ToastUtils.showShort(t)
    }

}
