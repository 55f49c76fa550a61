/*
 * Handles the reply to posting a comment from StarForumDetailActivity. On success it shows the
 * server message, clears the editContent field and reloads the comments through
 * commentList(false); on failure only the error text is shown.
 */
package com.valravex.music.activity.home

import android.widget.EditText

import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class StarForumDetailActivitySubmitCommentClosure(val activity: StarForumDetailActivity):
    BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess){
            activity.findViewById<EditText>(R.id.editContent).setText("")
            activity.commentList(false)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
