/*
 * Handles the response to a collect toggle request for MvActivity. On success it flips the
 * activity's music collect flag between 1 and 0 and swaps the tvCollect icon and label to match. A
 * result that reports no success shows its msg as a short toast, and a request failure shows its
 * message as a short toast.
 */
package com.valravex.music.activity.mv

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class MvActivityCollectClosure(private val activity: MvActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {

    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // A null music makes this comparison false, so the else branch shows the collected
            // state even though the flag assignment is skipped.
            if (activity.music?.collect == 1) {
                activity.music?.collect = 0
                activity.findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(activity, R.mipmap.icon_collect), null, null)
                activity.findViewById<TextView>(R.id.tvCollect).text = activity.resources.getString(R.string.tips_collect)
            } else {
                activity.music?.collect = 1
                activity.findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(activity, R.mipmap.icon_collected), null, null)
                activity.findViewById<TextView>(R.id.tvCollect).text = activity.resources.getString(R.string.tips_collected)
            }
        } else ToastUtils.showShort(t.msg)
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
