/*
 * Handles the reply to a request for a page of comments for EvaluateMoreActivity, writing the
 * comments into its evaluateList and redrawing evaluateAdapter. The isLoad flag decides whether
 * the page replaces the list (refresh) or is appended to it (load-more). The refresh layout's
 * spinner is stopped on both success and failure.
 */
package com.valravex.music.activity.detail

import com.valravex.music.R
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.http.BaseObservableSubscriber

class EvaluateMoreActivityCommentListClosure(private val activity: EvaluateMoreActivity, private val isLoad: Boolean) :
    BaseObservableSubscriber<ResultBean<BaseBean<MutableList<ForumBean>?>>>(activity) {
    override fun onSuccess(t: ResultBean<BaseBean<MutableList<ForumBean>?>>) {
        if (activity.isFinishing) return
        activity.finishRefresh(activity.findViewById(R.id.refresh))
        if (t.isSuccess) {
            // A refresh clears the old entries first so they do not appear twice; a load-more
            // keeps them and appends.
            if (!isLoad) activity.evaluateList.clear()
            t.data?.list?.let {
                activity.evaluateList.addAll(it)
            }
            activity.evaluateAdapter?.notifyDataSetChanged()
            // Disable load-more once every comment has been loaded
            if (t.data?.total == activity.evaluateList.size) activity.findViewById<SmartRefreshLayout>(R.id.refresh)
                .setEnableLoadMore(false)
            else activity.findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
        } else ToastUtils.showShort(t.msg)
    }

    override fun onFailed(t: String?) {
        activity.finishRefresh(activity.findViewById(R.id.refresh))
        ToastUtils.showShort(t)
    }
}
