/*
 * Continues a tap on a hot-list song once a string result arrives. Only "1" goes ahead: it loads
 * the whole hot list as the play queue, then opens the detail screen with the song id and its
 * index.
 */
package com.valravex.music.fragment.home

import android.os.Bundle
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.player.PlayQueueLoader
import com.norvino.baselib.callback.OnCallback

class HomeRecomFragmentInitHotOnItemViewBindingClosure1x1x2(
    private val fragment: HomeRecomFragment,
    private val position: Int
) : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            PlayQueueLoader.resetQueue(fragment.hotList)
            val bundle = Bundle()
            bundle.putString(
                "id",
                fragment.hotList[position].id.toString()
            )
            // The tapped index goes along with the id, while the banner path passes -1 here
            // instead.
            bundle.putInt("position", position)
            fragment.startActivity(MusicDetailActivity::class.java, bundle)
        }
    }
}
