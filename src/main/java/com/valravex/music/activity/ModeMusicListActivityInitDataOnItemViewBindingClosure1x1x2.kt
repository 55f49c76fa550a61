/*
 * When the callback result is exactly "1", adds the officialSongList entry at the captured
 * position to the play queue. It then opens MusicDetailActivity with that entry's id and position
 * 0. Other results do nothing.
 */
package com.valravex.music.activity

import android.os.Bundle

import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.player.PlayQueueLoader
import com.norvino.baselib.callback.OnCallback

class ModeMusicListActivityInitDataOnItemViewBindingClosure1x1x2 constructor(private val activity: ModeMusicListActivity, private val position: Int) : OnCallback<String> {

    override fun callback(t: String?) {
        if (t == "1") {
            PlayQueueLoader.addQueue(activity.officialSongList!![position])
            val bundle = Bundle()
            bundle.putString("id", activity.officialSongList!![position].id.toString())
            bundle.putInt("position", 0)
            activity.startActivity(MusicDetailActivity::class.java, bundle)
        }
    }
}
