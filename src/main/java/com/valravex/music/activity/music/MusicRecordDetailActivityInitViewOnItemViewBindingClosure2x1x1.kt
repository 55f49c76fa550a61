/*
 * Callback that acts only when the result string is "1": it loads the activity's music list into
 * the play queue, then opens MusicDetailActivity for the tapped song.
 */
package com.valravex.music.activity.music

import android.os.Bundle
import com.valravex.music.player.PlayQueueLoader
import com.norvino.baselib.callback.OnCallback

class MusicRecordDetailActivityInitViewOnItemViewBindingClosure2x1x1(
    private val activity: MusicRecordDetailActivity,
    private val position: Int
) : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            PlayQueueLoader.resetQueue(activity.musicList)
            val bundle = Bundle()
            // The id goes in as a string and the position as an int; position indexes the same
            // list just handed to resetQueue.
            bundle.putString("id", activity.musicList[position].id.toString())
            bundle.putInt("position", position)
            activity.startActivity(MusicDetailActivity::class.java, bundle)
        }
    }
}
