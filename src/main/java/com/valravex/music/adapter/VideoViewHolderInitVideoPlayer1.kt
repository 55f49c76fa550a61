/*
 * Copies the player's progress value onto the holder's seek bar, skipping updates while
 * isUserSeeking is set so a drag is not overwritten.
 */
package com.valravex.music.adapter

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

//播放进度同步到进度条（拖动时不更新）
class VideoViewHolderInitVideoPlayer1(private val holder: MediaListAdapter.VideoViewHolder) : GSYVideoProgressListener {
    override fun onProgress(progress: Long, secProgress: Long, currentPosition: Long, duration: Long) {
        if (!holder.isUserSeeking) {
            holder.videoSeekBar.progress = progress.toInt()
        }
    }
}
