/*
 * Confirmation handler for deletion. On value 1 it sends the activity's musicIds with the type,
 * unless the type is 0 and nothing is chosen, in which case it shows a hint instead.
 */
package com.valravex.music.activity.music

import com.valravex.music.R
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.OnCallback

class SongSheetDetailActivityShowDelAlertClosure(private val type: Int, private val activity: SongSheetDetailActivity) : OnCallback<Int> {

	override fun callback(t: Int?) {
		if (t == 1) {
			if (type == 0 && activity.map.isEmpty()) {
				ToastUtils.showShort(AppUtils.getString(R.string.hint_choose_content))
			} else {
				activity.delToSheet(activity.musicIds, type)
			}
		}
	}
}
