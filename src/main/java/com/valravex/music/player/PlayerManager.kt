/*
 * Gives callers one place to control PlayerService. bindToService starts the binding, and the
 * playback calls are forwarded through mService. While mService is null, each of those calls does
 * nothing, or returns false, 0, null or an empty list.
 */
package com.valravex.music.player

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.valravex.music.IMusicService
import com.valravex.music.bean.Music
import com.valravex.music.service.PlayerService

/**
 * 播放控制：绑定播放服务，转发播放操作
 */
object PlayerManager {
    /**
     * Only read in this object; something handling the connection callback has to assign it before
     * the playback calls take effect.
     */
    var mService: IMusicService? = null

    /**
     * Keeps the context and connection used for binding, so unbindFromService releases the same
     * pair.
     */
    class ServiceToken(val context: Context, val connection: ServiceConnection)

    /**
     * 绑定播放服务，连接结果回调给 connection
     */
    fun bindToService(context: Context, connection: ServiceConnection): ServiceToken? {
        val intent = Intent(context, PlayerService::class.java)
        /**
         * Returns null when bindService reports failure, leaving no token to unbind.
         */
        return if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            ServiceToken(context, connection)
        } else null
    }

    fun unbindFromService(token: ServiceToken) {
        token.context.unbindService(token.connection)
    }

    /**
     * Renamed on the JVM because the property's getter would otherwise clash with the signature of
     * the isPlaying() function.
     */
    @get:JvmName("isPlayingValue")
    val isPlaying: Boolean
        get() = isPlaying()

    fun isPlaying(): Boolean = mService?.isPlaying ?: false

    fun getPlayingMusic(): Music? = mService?.playingMusic

    /**
     * 下一首播放的歌曲
     */
    val nextMusic: Music?
        get() = mService?.nextMusic

    /**
     * 播放队列
     */
    fun getPlayList(): List<Music> = mService?.playList?.filterNotNull() ?: emptyList()

    /**
     * 替换播放队列（不打断当前播放）
     */
    fun setPlayList(list: List<Music>) {
        mService?.updatePlaylist(list)
    }

    fun removeFromQueue(position: Int) {
        mService?.removeFromQueue(position)
    }

    /**
     * 当前播放歌曲在队列中的位置
     */
    fun position(): Int = mService?.position() ?: 0

    fun play(position: Int) {
        mService?.play(position)
    }

    fun playPause() {
        mService?.playPause()
    }

    fun prev() {
        mService?.prev()
    }

    fun next() {
        mService?.next()
    }

    fun seekTo(ms: Int) {
        mService?.seekTo(ms.toLong())
    }

    fun getCurrentPosition(): Long = mService?.currentPosition ?: 0L

    fun getAudioSessionId(): Int = mService?.AudioSessionId() ?: 0
}
