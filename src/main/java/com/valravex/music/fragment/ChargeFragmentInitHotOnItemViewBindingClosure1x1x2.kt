/*
 * Callback run with a status string after a hot-list song is tapped. When the status is "1", it
 * queues the song for playback and opens its detail page.
 */
package com.valravex.music.fragment

import android.os.Bundle
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.player.PlayQueueLoader
import com.norvino.baselib.callback.OnCallback

class ChargeFragmentInitHotOnItemViewBindingClosure1x1x2(private val fragment: ChargeFragment,
                      private val position: Int)  : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            PlayQueueLoader.addQueue(fragment.hotList[position])
            val bundle = Bundle()
            bundle.putString(
                "id",
                fragment.hotList[position].id.toString()
            )
            // The detail page always gets position 0, wherever the song sits in hotList.
            bundle.putInt(
                "position",
                0
            )
            fragment.startActivity(MusicDetailActivity::class.java,
                bundle)
        }
    }
}
