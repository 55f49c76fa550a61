/*
 * Handles the reply to posting a comment from MusicEvaluateActivity: on success it clears the
 * comment box, restores its hint, returns the posted text as the "comment" extra with RESULT_OK
 * and reloads the comments; otherwise it only toasts.
 */
package com.valravex.music.activity.detail

import android.content.Intent
import android.widget.EditText
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class MusicEvaluateActivitySubmitCommentClosure(private val activity: MusicEvaluateActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {

    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess()) {
            activity.findViewById<EditText>(R.id.editComment).setText("")
            activity.findViewById<EditText>(R.id.editComment).hint = activity.resources.getString(R.string.hint_evaluate_content)
            
            // 设置返回结果
            val intent = Intent()
            // The text comes from activity.recomMap under "content", so the map must still hold
            // the submitted comment when this reply arrives; a missing key puts a null extra.
            intent.putExtra("comment", activity.recomMap["content"] as String?)
            activity.setResult(android.app.Activity.RESULT_OK, intent)
            LogUtils.d("MusicEvaluateActivity", "评论发布成功，设置结果: ${activity.recomMap["content"] as String?}")
            
            activity.commentList(false)
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
