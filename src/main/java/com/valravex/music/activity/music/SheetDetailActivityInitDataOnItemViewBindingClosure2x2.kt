/*
 * Click handler for one song row in SheetDetailActivity. It asks PlayObjUtils whether the song may
 * be played, and if so it loads the whole sheet into the play queue and opens the detail screen at
 * that row.
 */
package com.valravex.music.activity.music

import android.os.Bundle
import android.view.View
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback

class SheetDetailActivityInitDataOnItemViewBindingClosure2x2(private val activity: SheetDetailActivity, private val position: Int) : IClickListener {

	override fun onClickView(view: View?) {
		val music = activity.songList[position]
		PlayObjUtils.getPlay(music, "0", object : OnCallback<String> {
			override fun callback(t: String?) {
				// Any reply other than "1", including null, leaves the queue and the screen as
				// they are.
				if (t == "1") {
					PlayQueueLoader.resetQueue(activity.songList)
					val bundle = Bundle()
					bundle.putString("id", activity.songList[position].id.toString())
					bundle.putInt("position", position)
					activity.startActivity(MusicDetailActivity::class.java, bundle)
				}
			}
		})
	}
}
