/*
 * Click listener that plays one album track. It passes the track to PlayObjUtils with "0", and
 * when the callback returns "1" it acts. It replaces the play queue with the whole musicList and
 * opens MusicDetailActivity with the track id and its position. Last, it passes albumData to
 * DBRecentlyUtils with 3.
 */
package com.valravex.music.activity.singer

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback

class AlbumDetailActivityInitViewOnItemViewBindingClosure2x3(private val activity: AlbumDetailActivity, private val position: Int) : IClickListener {

    override fun onClickView(view: View?) {
        PlayObjUtils.getPlay(activity.musicList[position], "0", object : OnCallback<String> {
            override fun callback(t: String?) {
                if (t == "1") {
                    // The queue becomes the full musicList, so the position passed next indexes
                    // that same queue.
                    PlayQueueLoader.resetQueue(activity.musicList)
                    val bundle = Bundle()
                    bundle.putString("id", activity.musicList[position].id.toString())
                    bundle.putInt("position", position)
                    activity.startActivity(MusicDetailActivity::class.java, bundle)
                    DBRecentlyUtils.put(activity.albumData, 3)
                }
            }
        })
    }
}
