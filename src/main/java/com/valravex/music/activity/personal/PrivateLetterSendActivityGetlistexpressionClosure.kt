/*
 * Fills the expression list of the private-letter screen. A successful reply with non-null data
 * replaces hotList and refreshes hotAdapter. Failures and replies with null data leave the list as
 * it was.
 */
package com.valravex.music.activity.personal

import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

class PrivateLetterSendActivityGetlistexpressionClosure(private val activity: PrivateLetterSendActivity) : BaseObservableSubscriber<ResultBean<List<ArticleBean>>>(activity){
    override fun onSuccess(t: ResultBean<List<ArticleBean>>) {
        if (t.isSuccess && t.data != null) {
            activity.hotList.clear()
            activity.hotList.addAll(t.data ?: arrayListOf())
            activity.hotAdapter?.notifyDataSetChanged()
        }
    }
    override fun onFailed(t: String?) {}

}
