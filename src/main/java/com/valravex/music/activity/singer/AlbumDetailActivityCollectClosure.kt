/*
 * Handles the reply to an album collect toggle. On success it reads the current collect flag and
 * swaps which of rlGz and tvYgz is visible. It then stores the opposite flag in albumData. On any
 * error it shows the message.
 */
package com.valravex.music.activity.singer

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 收藏
 */
class AlbumDetailActivityCollectClosure(private val activity: AlbumDetailActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // A flag of 1 becomes 0 with rlGz shown. Anything else, including a null albumData,
            // shows tvYgz and sets the flag to 1.
            if (activity.albumData?.collect == 1) {
                activity.findViewById<RelativeLayout>(R.id.rlGz).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tvYgz).visibility = View.GONE
                activity.albumData?.collect = 0
            } else {
                activity.findViewById<RelativeLayout>(R.id.rlGz).visibility = View.GONE
                activity.findViewById<TextView>(R.id.tvYgz).visibility = View.VISIBLE
                activity.albumData?.collect = 1
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }

}
