/*
 * Callback run after a type "5" entry in the official list is tapped. When the status string is
 * "1", it opens AlbumDetailActivity with the entry's id in the bundle.
 */
package com.valravex.music.fragment

import android.os.Bundle
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.norvino.baselib.callback.OnCallback

class OfficialAlbumCallback(private val fragment: ChargeFragment,
                            private val position: Int)  : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            val bundle = Bundle()
            // The id is passed as text, so the receiving activity must read it with getString.
            bundle.putString(
                "id",
                fragment.officialSongList[position].id.toString()
            )
            fragment.startActivity(AlbumDetailActivity::class.java,
                bundle)
        }
    }
}
