/*
 * Handles the server reply to a collect or uncollect request for the sheet shown in
 * SheetDetailActivity. On success it flips the local isCollect flag and sets the tvCollect
 * button's icon and label to the new state.
 */
package com.valravex.music.activity.music

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class SheetDetailActivityCollectClosure(private val activity: SheetDetailActivity) : BaseObservableSubscriber<ResultBean<String>>(activity) {

	override fun onSuccess(t: ResultBean<String>) {
		if (t.isSuccess) {
			// A null sheetData counts as not collected, so the else branch runs, though its flag
			// assignment then has no effect.
			val isCollected = (activity.sheetData?.isCollect == 1)
			if (isCollected) {
				activity.sheetData?.isCollect = 0
				activity.findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(activity, R.drawable.icon_add_1), null, null, null)
				activity.findViewById<TextView>(R.id.tvCollect).text = activity.resources.getString(R.string.tips_collect)
			} else {
				activity.sheetData?.isCollect = 1
				activity.findViewById<TextView>(R.id.tvCollect).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
				activity.findViewById<TextView>(R.id.tvCollect).text = activity.resources.getString(R.string.tips_collect_cancel_2)
			}
		} else {
			// On an unsuccessful result, the flag and the button stay unchanged.
			ToastUtils.showShort(t.msg)
		}
	}

	override fun onFailed(t: String?) {
		ToastUtils.showShort(t)
	}
}
