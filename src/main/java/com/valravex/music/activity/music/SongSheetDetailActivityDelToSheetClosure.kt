/*
 * Handles the server reply to deleting songs from a sheet in SongSheetDetailActivity. For type 0
 * it removes every song held in the activity's map; for other types it removes the song at
 * selectIndex. Both cases then post message 0 to the activity's handler.
 */
package com.valravex.music.activity.music

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 删除歌曲
 */
class SongSheetDetailActivityDelToSheetClosure(private val activity: SongSheetDetailActivity, private val type: Int) : BaseObservableSubscriber<ResultBean<String>>(activity) {

	override fun onSuccess(t: ResultBean<String>) {
		if (t.isSuccess) {
			if (type == 0) {//多选
				for ((_, value) in activity.map) {
					LogUtils.e("===删除的内容===" + value.name)
					activity.songList.remove(value)
				}
				activity.edit()
				activity.handler.sendEmptyMessage(0)
			} else {//单选
				// This relies on selectIndex still pointing at the row that was chosen for
				// deletion.
				activity.songList.removeAt(activity.selectIndex)
				activity.songAdapter?.notifyDataSetChanged()
				activity.handler.sendEmptyMessage(0)
			}
		} else {
			ToastUtils.showShort(t.msg)
		}
	}

	override fun onFailed(t: String?) {
		ToastUtils.showShort(t)
	}
}
