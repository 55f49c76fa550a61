/*
 * Receives one page of forum comments for the program detail screen and merges it into the
 * activity's evaluateList. The isLoad flag is fixed per request and tells whether the page came
 * from pull-to-refresh or from load-more. It decides which indicator to stop and whether the list
 * is replaced or appended. After merging, the code shows or hides the comment section, redraws the
 * adapter and turns load-more on or off by the server total.
 */
package com.valravex.music.activity.program

import android.view.View
import android.widget.LinearLayout
import com.valravex.music.R
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 获取评论列表
 */
class ProgramDetailAdActivityCommentListClosure(private val isLoad: Boolean, private val activity: ProgramDetailAdActivity) : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
    override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
        // Both callbacks stop the matching indicator before anything else, so the spinner ends
        // even when the request fails.
        if (isLoad) {
            activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        } else {
            activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        }
        if (t.isSuccess) {
            if (!isLoad) {
                activity.evaluateList.clear()
            }
            t.data?.list?.let { activity.evaluateList.addAll(it) }
            if (activity.evaluateList.isNotEmpty()) {
                activity.findViewById<LinearLayout>(R.id.linEvaluate).visibility = View.VISIBLE
            } else {
                activity.findViewById<LinearLayout>(R.id.linEvaluate).visibility = View.GONE
            }
            activity.evaluateAdapter?.notifyDataSetChanged()
            // Example: a total of 20 with 20 items held turns load-more off. A null total never
            // equals the size, so load-more stays on.
            if (t.data?.total == activity.evaluateList.size) {
                activity.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
            } else {
                activity.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        if (isLoad) {
            activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
        } else {
            activity.findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
        }
        ToastUtils.showShort(t)
    }
}
