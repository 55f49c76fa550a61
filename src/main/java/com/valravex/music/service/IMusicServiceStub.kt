/*
 * Binder stub that exposes PlayerService through the IMusicService interface by forwarding each
 * call to the service. The service is held through a WeakReference that is read again on every
 * call, so the stub does not keep the service reachable. Once the service is gone, queries return
 * 0, an empty string, null or false, and commands do nothing. Some calls change name on the way,
 * such as playMusic to addPlayQueue and playPlaylist to play.
 */
package com.valravex.music.service

import com.valravex.music.IMusicService
import com.valravex.music.bean.Music
import java.lang.ref.WeakReference

class IMusicServiceStub(service: PlayerService) : IMusicService.Stub() {
    /**
     * Assigned from the constructor argument in the init block at the end of the class.
     */
    private var mService: WeakReference<PlayerService>
    override fun getCurrentPosition(): Long {
        val service = mService.get()
        return service?.currentPosition ?: 0
    }

    override fun getDuration(): Long {
        val service = mService.get()
        return service?.duration ?: 0
    }

    override fun seekTo(ms: Long) {
        val service = mService.get()
        if (service != null) {
            service.seekTo(ms)
        }
    }

    override fun play(position: Int) {
        val service = mService.get()
        if (service != null) {
            service.play(position)
        }
    }

    override fun playPlaylist(playlist: List<Music?>?, index: Int) {
        val service = mService.get()
        if (service != null) {
            service.play(playlist, index)
        }
    }

    /*
     * 更新歌曲列表信息
     */
    override fun updatePlaylist(playlist: List<Music?>?) {
        val service = mService.get()
        if (service != null) {
            // Replaces the queue and passes 0 as the second argument to updatePlayList.
            service.updatePlayList(playlist, 0)
        }
    }

    /*
     * 移除正在播放歌曲列表的第几首
     */
    override fun removeFromQueue(position: Int) {
        val service = mService.get()
        if (service != null) {
            service.removeFromQueue(position)
        }
    }

    open override fun playMusic(music: Music?) {
        val service = mService.get()
        if (service != null) {
            // Forwards to addPlayQueue, not to play.
            service.addPlayQueue(music)
        }
    }

    override fun playPause() {
        val service = mService.get()
        if (service != null) {
            service.playPause()
        }
    }

    override fun stop() {
        val service = mService.get()
        if (service != null) {
            service.stop(true)
        }
    }

    override fun pause() {
        val service = mService.get()
        if (service != null) {
            service.pause()
        }
    }

    override fun next() {
        val service = mService.get()
        if (service != null) {
            service.next()
        }
    }

    override fun prev() {
        val service = mService.get()
        if (service != null) {
            service.prev()
        }
    }

    open override fun getPlayingMusic(): Music? {
        val service = mService.get()
        return service?.playingMusic
    }

    /*
     * 当前正在播放的歌曲在播放列表的第几首
     */
    open override fun position(): Int {
        val service = mService.get()
        // 0 is also the result when the service is gone, so that case looks the same as the first
        // track.
        return service?.playPosition ?: 0
    }

    open override fun isPause(): Boolean {
        val service = mService.get()
        // With no service this gives false, so isPause and isPlaying are both false in that case.
        // With a live service it is the inverse of isPlaying.
        return !(service?.isPlaying ?: true)
    }

    open override fun isPlaying(): Boolean {
        val service = mService.get()
        return service != null && service.isPlaying
    }

    override fun getSongName(): String {
        val service = mService.get()
        return service?.musicName ?: ""
    }

    override fun getSongArtist(): String {
        return ""
    }

    override fun getNextMusic(): Music? {
        val service = mService.get()
        return service?.nextMusic
    }

    /**
     * Returns the service's audio session id, or 0 when the service is gone.
     */
    override fun AudioSessionId(): Int {
        val service = mService.get()
        return service?.audioSessionId ?: 0
    }

    /*
     * 获取歌曲队列
     */
    override fun getPlayList(): List<Music?>? {
        val service = mService.get()
        return service?.playQueue
    }

    override fun setPlayIndex(index: Int) {}

    override fun clearQueue() {}

    override fun setLoopMode(loopmode: Int) {}
    override fun showDesktopLyric(show: Boolean) {}

    /**
     * 下一首播放
     */
    override fun nextPlay(music: Music?) {
        val service = mService.get()
        // Forwards the track to PlayerService.nextPlay; with no service the track is dropped.
        service?.nextPlay(music)
    }

    init {
        mService = WeakReference(service)
    }
}
