/*
 * Handles the response for a page of ForumBean comments and writes it into the activity's
 * evaluateList, adapter and refresh control. A refresh (isLoad false) replaces the list, while a
 * load-more appends to it; a failed load-more decrements the activity's num.
 */
package com.valravex.music.activity.detail

import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class NewEvaluateMoreActivityCommentListClosure(private val activity: NewEvaluateMoreActivity, private val isLoad: Boolean) : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<ForumBean>?>>>(activity) {

    override fun onSuccess(t: ResultBean<BaseBean<MutableList<ForumBean>?>>) {
        activity.finishRefresh(activity.refresh)
        if (t.isSuccess()) {
            if (!isLoad)
                activity.evaluateList.clear()
            t.data?.list?.let { activity.evaluateList.addAll(it) }
            activity.evaluateAdapter?.notifyDataSetChanged()
            val isAll = if (t.data != null) {
                // Load-more turns off once the held count equals the server total, e.g. total 25
                // with 25 items; null data keeps it on.
                t.data!!.total == activity.evaluateList.size
            } else false
            if (isAll) {
                activity.refresh?.setEnableLoadMore(false)
            } else {
                activity.refresh?.setEnableLoadMore(true)
            }
        } else {
            // Only a load-more decrements num; a refresh leaves it unchanged.
            if (isLoad) activity.num--
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        if (isLoad) activity.num--
        activity.finishRefresh(activity.refresh)
        ToastUtils.showShort(t)
    }
}
