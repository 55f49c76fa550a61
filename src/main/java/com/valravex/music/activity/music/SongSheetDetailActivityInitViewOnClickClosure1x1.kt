/*
 * When the callback value is "1", starts downloading the song at the activity's selectIndex, and
 * the download result is ignored.
 */
package com.valravex.music.activity.music

import com.valravex.music.utils.FileUtils
import com.norvino.baselib.callback.OnCallback

class SongSheetDetailActivityInitViewOnClickClosure1x1(private val activity: SongSheetDetailActivity) : OnCallback<String> {

	override fun callback(t: String?) {
		if (t == "1") {
			FileUtils.downloadMusic(activity.songList[activity.selectIndex], object : OnCallback<String> {
				override fun callback(t: String?) {}
			})
		}
	}
}
