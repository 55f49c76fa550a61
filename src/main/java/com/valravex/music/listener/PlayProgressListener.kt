/*
 * Callback that receives the playback position and the total duration, both as longs.
 */
package com.valravex.music.listener

/**
 * 播放进度回调
 */
interface PlayProgressListener {
    fun onProgressUpdate(position: Long, duration: Long)
}
