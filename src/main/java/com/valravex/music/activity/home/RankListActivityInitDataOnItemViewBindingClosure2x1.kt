/*
 * Handles a tap on one entry of the activity's rank2List. It asks PlayObjUtils.getPlay about the
 * entry with "0", and only a "1" reply leads to queuing it and opening MusicDetailActivity.
 */
package com.valravex.music.activity.home

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback

/**
 * The position is fixed when the listener is built, so each row needs its own instance.
 */
class RankListActivityInitDataOnItemViewBindingClosure2x1(private val activity: RankListActivity, private val position: Int): IClickListener{
    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun onClickView(view: View?) {
        // The list is read again inside the callback, after the reply arrives.
        PlayObjUtils.getPlay(activity.rank2List[position], "0", object : OnCallback<String> {
            override fun callback(t: String?) {
                // "1" means the track may be played: queue it and open its detail page
                if (t == "1"){
                    PlayQueueLoader.addQueue(activity.rank2List[position])
                    val bundle = Bundle()
                    bundle.putString("id", activity.rank2List[position].id.toString())
                    // Sends 0 here, whatever this row's position is.
                    bundle.putInt("position", 0)
                    activity.startActivity(MusicDetailActivity::class.java, bundle)
                }
            }
        })
    }
}
