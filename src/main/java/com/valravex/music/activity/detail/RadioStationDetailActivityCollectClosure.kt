/*
 * Flips the favourite state of the radio station once the server accepts the collect call: the
 * tvCollect icon and label switch and radioData.collect toggles between 1 and 0, so the next tap
 * reads the new state; errors only toast.
 */
package com.valravex.music.activity.detail

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class RadioStationDetailActivityCollectClosure(private val activity: RadioStationDetailActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {

    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess()) {
            // The branch follows the value held before the call: 1 means it was collected, so the
            // uncollected look is shown and 0 stored; any other value, or a null radioData, takes
            // the collected branch.
            if (activity.radioData?.collect == 1) {
                activity.findViewById<TextView>(R.id.tvCollect)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(activity, R.mipmap.icon_collect_two), null, null)
                activity.findViewById<TextView>(R.id.tvCollect).text = activity.resources.getString(R.string.tips_collect)
                activity.radioData?.collect = 0
            } else {
                activity.findViewById<TextView>(R.id.tvCollect)
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(activity, R.mipmap.icon_collected), null, null)
                activity.findViewById<TextView>(R.id.tvCollect).text = activity.resources.getString(R.string.tips_collected)
                activity.radioData?.collect = 1
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
