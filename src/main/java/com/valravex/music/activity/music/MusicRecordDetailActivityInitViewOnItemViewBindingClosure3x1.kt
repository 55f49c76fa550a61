/*
 * Click handler for a liked-item row: it passes likeList[position] and "2" to
 * PlayObjUtils.getPlay, and RecordDetailLikeCallback handles the reply.
 */
package com.valravex.music.activity.music

import android.view.View
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener

class MusicRecordDetailActivityInitViewOnItemViewBindingClosure3x1(private val activity: MusicRecordDetailActivity, private val position: Int) : IClickListener {
    override fun onClickView(view: View?) {
        PlayObjUtils.getPlay(activity.likeList[position], "2", RecordDetailLikeCallback(activity, position))
    }
}
