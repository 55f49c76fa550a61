/*
 * Click handler for an item in ModeMusicListActivity. It passes the officialSongList entry at the
 * captured position to PlayObjUtils.getPlay and navigates only when the callback reports "1".
 * Entries of type "5" are passed with "5" and open AlbumDetailActivity. All others are passed with
 * "0", queued through PlayQueueLoader and open MusicDetailActivity at position 0. Each callback
 * reads the entry again by position, so it uses the list as it is when the callback runs.
 */
package com.valravex.music.activity

import android.os.Bundle
import android.view.View

import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback

class ModeMusicListActivityInitDataOnItemViewBindingClosure3x1(private val activity: ModeMusicListActivity, private val position: Int) : IClickListener {

    override fun onClickView(view: View?) {
        // Any other type, including null, takes the else branch.
        if (activity.officialSongList!![position].type == "5") {
            PlayObjUtils.getPlay(activity.officialSongList!![position], "5", object : OnCallback<String> {
                override fun callback(t: String?) {
                    if (t == "1") {
                        val bundle = Bundle()
                        bundle.putString("id", activity.officialSongList!![position].id.toString())
                        activity.startActivity(AlbumDetailActivity::class.java, bundle)
                    }
                }
            })
        } else {
            PlayObjUtils.getPlay(activity.officialSongList!![position], "0", object : OnCallback<String> {
                override fun callback(t: String?) {
                    if (t == "1") {
                        PlayQueueLoader.addQueue(activity.officialSongList!![position])
                        val bundle = Bundle()
                        bundle.putString("id", activity.officialSongList!![position].id.toString())
                        bundle.putInt("position", 0)
                        activity.startActivity(MusicDetailActivity::class.java, bundle)
                    }
                }
            })
        }
    }


}
