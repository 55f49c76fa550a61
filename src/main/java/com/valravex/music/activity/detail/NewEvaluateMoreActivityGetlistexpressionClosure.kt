/*
 * Replaces hotList with the returned ArticleBean list and refreshes hotAdapter; unsuccessful or
 * null-data replies leave both untouched.
 */
package com.valravex.music.activity.detail

import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.ResultBean
import com.norvino.baselib.http.BaseObservableSubscriber

class NewEvaluateMoreActivityGetlistexpressionClosure(private val activity: NewEvaluateMoreActivity) :
    BaseObservableSubscriber<ResultBean<List<ArticleBean>>>(activity) {

    override fun onSuccess(t: ResultBean<List<ArticleBean>>) {
        if (t.isSuccess()) {
            if (t.data != null) {
                // Clearing first makes the list match the latest reply instead of appending to old
                // entries.
                activity.hotList.clear()
                activity.hotList.addAll(t.data!!)
                activity.hotAdapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onFailed(t: String?) {

    }
}
