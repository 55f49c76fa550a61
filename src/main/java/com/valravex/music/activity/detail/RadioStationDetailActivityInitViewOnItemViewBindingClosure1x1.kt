/*
 * Click handler for a track row in RadioStationDetailActivity. It passes the Music at the captured
 * position to PlayObjUtils.getPlay and, only when the callback gives "1", records radioData in
 * recent history, queues the whole list and opens MusicDetailActivity with the track id and
 * position.
 */
package com.valravex.music.activity.detail

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.Music
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback

class RadioStationDetailActivityInitViewOnItemViewBindingClosure1x1(private val activity: RadioStationDetailActivity, private val position: Int) : IClickListener {

    override fun onClickView(view: View?) {
        PlayObjUtils.getPlay((activity.list[position] as Music), "4", object : OnCallback<String> {
            override fun callback(t: String?) {
                if (t == "1") {
                    DBRecentlyUtils.put(activity.radioData, 4)
                    // The queue gets the full list, so the position passed below indexes the same
                    // list the queue was built from.
                    PlayQueueLoader.resetQueue(activity.list)
                    val bundle = Bundle()
                    bundle.putString("id", (activity.list[position] as Music).id.toString())
                    bundle.putInt("position", position)
                    activity.startActivity(MusicDetailActivity::class.java, bundle)
                }
            }
        })
    }
}
