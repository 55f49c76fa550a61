/*
 * Opens AlbumDetailActivity with the id of the officialSongList entry at the captured position,
 * but only when the callback result is exactly "1". Any other result, including null, does
 * nothing.
 */
package com.valravex.music.activity

import android.os.Bundle

import com.valravex.music.activity.singer.AlbumDetailActivity
import com.norvino.baselib.callback.OnCallback

class ModeMusicListActivityInitDataOnItemViewBindingClosure1x1x1 constructor(private val activity: ModeMusicListActivity, private val position: Int) : OnCallback<String> {

    override fun callback(t: String?) {
        if (t == "1") {
            val bundle = Bundle()
            bundle.putString("id", activity.officialSongList!![position].id.toString())
            activity.startActivity(AlbumDetailActivity::class.java, bundle)
        }
    }
}
