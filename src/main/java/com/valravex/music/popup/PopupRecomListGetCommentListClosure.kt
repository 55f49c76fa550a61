/*
 * Handles the response to a comment list request for PopupRecomList. It first closes whichever
 * refresh indicator started the request: load-more when isLoad is true, pull-to-refresh otherwise.
 * A successful non-empty page is then appended to the popup's musicList and the adapter is
 * redrawn. On failure the message is shown as a toast.
 */
package com.valravex.music.popup

import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class PopupRecomListGetCommentListClosure(isLoad: Boolean, popup: PopupRecomList):BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
    private val popup : PopupRecomList = popup
    private val isLoad = isLoad
    override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
        if (isLoad) {
            popup.refresh?.finishLoadMore()
        }else popup.refresh?.finishRefresh()
        if (t.isSuccess && t.data!=null && t.data!!.list!=null && t.data!!.list!!.size>0) {
            // Items are appended and never replace what is there, whether isLoad is true or false.
            // An unsuccessful, null or empty result leaves musicList and the adapter untouched.
            popup.musicList.addAll(t.data!!.list!!)
            popup.evaluateAdapter?.notifyDataSetChanged()
        }
    }

    override fun onFailed(t: String?) {
        if (isLoad) {
            popup.refresh?.finishLoadMore()
        }else popup.refresh?.finishRefresh()
        ToastUtils.showShort(t)
    }
}
