/*
 * After a successful post in NewEvaluateMoreActivity, resets the input: clears text and
 * "upUserId", restores the hint, closes the expression panel and reloads comments; the server
 * message is always toasted first.
 */
package com.valravex.music.activity.detail

import android.view.View
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class NewEvaluateMoreActivitySubmitCommentClosure(private val activity: NewEvaluateMoreActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {

    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess()) {
            activity.editContent?.setText("")
            activity.param.remove("upUserId")
            activity.editContent?.hint = activity.resources.getString(R.string.hint_evaluate_content)
            activity.rlv_expression!!.visibility = View.GONE
            // Setting isexpression to true together with hiding rlv_expression and loading
            // ic_expression keeps flag, panel and icon in the same closed state.
            activity.isexpression = true
            Glide.with(activity).load(R.mipmap.ic_expression).into(activity.imgexpression!!)
            activity.commentList(false)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
