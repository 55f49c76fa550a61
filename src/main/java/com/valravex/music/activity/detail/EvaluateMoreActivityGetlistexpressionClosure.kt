/*
 * Appends the list returned by a request to the activity's hotList and redraws hotAdapter. Nothing
 * is cleared first, so each successful reply adds to what is already there.
 */
package com.valravex.music.activity.detail

import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

class EvaluateMoreActivityGetlistexpressionClosure(private val activity: EvaluateMoreActivity) :
    BaseObservableSubscriber<ResultBean<List<ArticleBean>>>(activity) {
    override fun onSuccess(t: ResultBean<List<ArticleBean>>) {
        val bean = t.data
        if (t.isSuccess && bean != null) {
            activity.hotList.addAll(bean)
            activity.hotAdapter?.notifyDataSetChanged()
        }
    }

    override fun onFailed(t: String?) {

    }
}
