/*
 * Callback that, when given the string "1", queues the song at the captured position of rank1List
 * and opens MusicDetailActivity with that song's id and position 0. Any other value, including
 * null, does nothing.
 */
package com.valravex.music.activity.music

import android.os.Bundle

import com.valravex.music.player.PlayQueueLoader
import com.norvino.baselib.callback.OnCallback

class MusicRankingActivityInitViewOnItemViewBindingOnClickViewClosure1x1x1(private val activity: MusicRankingActivity, private val position: Int) :
    OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            PlayQueueLoader.addQueue(activity.rank1List[position])
            val bundle = Bundle()
            bundle.putString("id", activity.rank1List[position].id.toString())
            bundle.putInt("position", 0)
            activity.startActivity(MusicDetailActivity::class.java, bundle)
        }
    }
}
