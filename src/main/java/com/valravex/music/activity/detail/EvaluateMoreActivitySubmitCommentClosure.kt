/*
 * Handles the reply to a comment submission. The server message is shown either way. On success
 * the input is emptied and its default hint restored, and commentList is called again with false.
 */
package com.valravex.music.activity.detail

import android.widget.EditText
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class EvaluateMoreActivitySubmitCommentClosure(private val activity: EvaluateMoreActivity) :
    BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {
            activity.findViewById<EditText>(R.id.editContent).setText("")
            // Removing upUserId from param means the next submission is sent without it.
            activity.param.remove("upUserId")
            activity.findViewById<EditText>(R.id.editContent).hint = activity.resources.getString(R.string.hint_evaluate_content)
            activity.commentList(false)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
