/*
 * Keeps the play queue stored through DBMusicUtils and mirrors it into the player service through
 * PlayerManager. Only getPlayQueue, addQueue and removeObj reach the service. resetQueue,
 * resetHomeQueue and clearQueue change storage alone, so getPlayQueue must follow them before the
 * service sees the change.
 */
package com.valravex.music.player

import com.valravex.music.bean.Music
import com.valravex.music.db.DBMusicUtils

/**
 * 播放队列：保存在数据库（DBMusicUtils）中，并同步给播放服务
 */
object PlayQueueLoader {

    /**
     * 从数据库读取播放队列，并交给播放服务
     */
    fun getPlayQueue(): List<Music> {
        val list = DBMusicUtils.queryAll2()
        PlayerManager.setPlayList(list)
        return list
    }

    /**
     * 用新的歌曲列表替换播放队列
     */
    fun resetQueue(list: List<Music>?) {
        DBMusicUtils.putAll(list)
    }

    /**
     * 首页推荐：替换播放队列，跳过不能播放的（type 为 3）
     */
    fun resetHomeQueue(list: List<Music>?) {
        DBMusicUtils.putAll2(list)
    }

    /**
     * 把歌曲加到播放队列最前面
     */
    fun addQueue(music: Music?) {
        if (music == null) return
        music.delStatus = 0
        DBMusicUtils.put(music)
        getPlayQueue()
    }

    /**
     * 从播放队列移除第 position 首
     */
    fun removeObj(position: Int, music: Music?) {
        DBMusicUtils.removeObj(music)
        // position must index the service's own queue; it is not checked against music.
        PlayerManager.removeFromQueue(position)
    }

    /**
     * 清空播放队列
     */
    fun clearQueue() {
        DBMusicUtils.removeAll()
    }
}
