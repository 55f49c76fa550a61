/*
 * Handles the reply to a like toggle on a forum post. On success it flips the post's like flag,
 * changes its count by one, and then redraws the given TextView's number and left icon. A failure
 * only shows its message as a toast. The toast on success shows the server message whether or not
 * the result succeeded.
 */
package com.valravex.music.fragment.dynamic

import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.valravex.music.R
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class StarForumFragmentLikeSingerClosure(
    private val fragment: StarForumFragment,
    private val forumBean: ForumBean?,
    private val textView: TextView,
    activity: FragmentActivity
) : BaseObservableSubscriber<ResultBean<String>>(activity) {

    override fun onSuccess(t: ResultBean<String>) {
        // Returns once the fragment is detached, because the drawable lookups below call
        // requireActivity, which throws then.
        if (fragment.activity == null) return
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {
            if (forumBean?.like == 1) {
                forumBean.like = 0
                // The count stays at or above zero, so an unlike at 0 keeps 0.
                if (forumBean.likeNum > 0) {
                    forumBean.likeNum -= 1
                } else {
                    forumBean.likeNum = 0
                }
            } else {
                forumBean?.like = 1
                // A like adds one, so 4 becomes 5.
                forumBean?.likeNum = forumBean?.likeNum?.plus(1) ?: 1
            }
            textView.text = String.format("%s", forumBean?.likeNum)
            // The icon follows the flag as it is after the toggle.
            if (forumBean?.like == 1) {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        fragment.requireActivity(),
                        R.drawable.icon_ydz
                    ), null, null, null
                )
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        fragment.requireActivity(),
                        R.mipmap.icon_dz
                    ), null, null, null
                )
            }
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
