/*
 * Reacts to a string result for one list item: on "1" it queues that item's track and opens
 * MusicDetailActivity with its id; any other value, null included, does nothing.
 */
package com.valravex.music.fragment.vip

import android.os.Bundle

import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.player.PlayQueueLoader
import com.norvino.baselib.callback.OnCallback

class VipMusicFragmentInitViewOnItemViewBindingClosure1x1x2(private val fragment: VipMusicFragment,private val position:Int) : OnCallback<String> {
    override fun callback(t: String?) {
        if ("1" == t) {
            // The captured position must still index musicList when this runs, or both lookups
            // throw.
            PlayQueueLoader.addQueue(fragment.musicList[position])
            val bundle = Bundle()
            bundle.putString("id", fragment.musicList[position].id.toString())
            bundle.putInt("position", 0)
            fragment.startActivity(MusicDetailActivity::class.java,bundle)
        }
    }
}
