/*
 * Handles the reply to a submitted video comment by showing the server message. On success it
 * clears the input box and restores its hint. It then reloads the comments as a refresh, with
 * isLoad false, which replaces evaluateList instead of appending to it.
 */
package com.valravex.music.activity.program

import android.widget.EditText
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 提交视频评论
 */
class ProgramDetailAdActivitySubmitCommentClosure(private val activity: ProgramDetailAdActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {
            activity.findViewById<EditText>(R.id.editComment).setText("")
            activity.findViewById<EditText>(R.id.editComment).hint = activity.resources.getString(R.string.hint_evaluate_content)
            activity.commentList(false)
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
