/*
 * Handles the string result returned for one rank-3 list entry. When the result is "1", it queues
 * that Music in PlayQueueLoader and opens MusicDetailActivity with the song's id and position 0.
 */
package com.valravex.music.fragment

import android.os.Bundle
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.Music
import com.valravex.music.player.PlayQueueLoader
import com.norvino.baselib.callback.OnCallback

class RankListFragment3PlayCallback internal constructor(private val fragment: RankListFragment, private val position: Int):
    OnCallback<String> {
        override fun callback(t: String?) {
            // Any other result, including null, does nothing.
            if (t == "1") {
                PlayQueueLoader.addQueue(fragment.rank3List[position] as Music)
                val bundle = Bundle()
                bundle.putString("id", (fragment.rank3List[position] as Music).id.toString())
                bundle.putInt("position", 0)
                fragment.startActivity(MusicDetailActivity::class.java, bundle)
            }
        }
}
