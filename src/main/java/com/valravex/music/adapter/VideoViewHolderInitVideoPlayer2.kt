/*
 * Player callbacks that drive the holder's replay button: it is hidden when preparing starts and
 * shown when playback completes. It is also shown, together with an error toast, when playback
 * fails.
 */
package com.valravex.music.adapter

import android.view.View
import com.valravex.music.listener.ImplVideoAllCallBack
import com.valravex.music.utils.ToastUtils

//播放完成或出错时显示重播按钮
class VideoViewHolderInitVideoPlayer2(private val holder: MediaListAdapter.VideoViewHolder) : ImplVideoAllCallBack() {
    override fun onStartPrepared(url: String?, vararg objects: Any?) {
        // Hidden at each start so no stale replay button remains.
        holder.ivReplayButton.visibility = View.GONE
    }

    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        holder.ivReplayButton.visibility = View.VISIBLE
    }

    override fun onPlayError(url: String?, vararg objects: Any?) {
        ToastUtils.showShort("视频播放出错")
        holder.ivReplayButton.visibility = View.VISIBLE
    }
}
