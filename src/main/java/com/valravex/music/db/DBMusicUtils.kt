/*
 * Keeps the user's song list in an ObjectBox box of Music records, with soft deletion through
 * delStatus and ordering through the date field. Single writes fill in missing local and cover
 * URLs and stamp the date; the bulk writers wipe the box first, give each song a date one
 * millisecond below the one before it, and hand the list to PlayerManager. remove and removeAll
 * refresh the play queue through PlayQueueLoader and post MessageBean(16) over EventBus.
 * musicQuery is shared scratch state that each lookup reassigns.
 */
package com.valravex.music.db

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.bean.MessageBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.Music_
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.player.PlayerManager
import com.valravex.music.utils.FileUtils
import io.objectbox.Box
import io.objectbox.query.Query
import org.greenrobot.eventbus.EventBus

/**
 * 我的音乐数据库
 */

object DBMusicUtils {
    private var musicBox: Box<Music> = MyApp.boxStore.boxFor(Music::class.java)
    private lateinit var musicQuery: Query<Music>

    /**
     * 新增歌曲
     */
    fun put(music: Music?) {
        if (music==null) return
        LogUtils.e("===当前添加的歌曲内容==="+music.name+"===="+music.id)
        // A song without a local path gets a proxy URL built from its remote musicUrl.
        if (TextUtils.isEmpty(music.musicLocalUrl)){
            music.musicLocalUrl = FileUtils.getMusicProxyUrl(music.musicUrl)
        }
        if (TextUtils.isEmpty(music.musicImg)){
            music.musicImg = music.img
        }
        // The date stamp sets the order in queryAll and queryAll2, so a newly put song reads back
        // first.
        music.date = System.currentTimeMillis()
        musicBox.put(music)
    }

    /**
     * 修改歌曲
     */
    fun update(music: Music?) {
        if (music==null) return

        LogUtils.e("===当前添加的歌曲内容==="+music.name+"===="+music.id)
        // Only the stored record found by id is saved, not the passed object; if no record
        // matches, nothing is written.
        music.delStatus = 0L
        val tema = musicBox.query().equal(Music_.id,music.id).build().findFirst()
        tema?.let {
            it.delStatus = 0L
            if (TextUtils.isEmpty(it.musicLocalUrl)){
                it.musicLocalUrl = FileUtils.getMusicProxyUrl(music.musicUrl)
            }
            if (TextUtils.isEmpty(it.musicImg)){
                it.musicImg = music.img
            }
            musicBox.put(it)
        }

    }

    /**
     * 新增歌曲
     */
    fun putAll(musics: List<Music>?) {
        if (musics==null) return
        musicBox.removeAll()
        val now = System.currentTimeMillis()  // 同一时刻减去序号：按 date 倒序读回时保持列表顺序
        for ((index, m) in musics.withIndex()){
            m.delStatus = 0
            // With now = 1000, songs at indices 0, 1 and 2 get dates 1000, 999 and 998.
            m.date = now - index
            musicBox.put(m)
        }
        PlayerManager.setPlayList(musics)
    }

    /**
     * 新增歌曲
     */
    fun putAll2(musics: List<Music>?) {
        if (musics==null) return
        musicBox.removeAll()
        val musicList = ArrayList<Music>()
        val now = System.currentTimeMillis()
        for ((index, m) in musics.withIndex()){
            m.delStatus = 0
            m.date = now - index
            LogUtils.e("====添加的歌曲=="+m.type)
            // Songs of type "3" are neither stored nor queued, so the player list can be shorter
            // than the input.
            if (!m.type.equals("3")){
                musicBox.put(m)
                musicList.add(m)
            }
        }
        LogUtils.e("====添加的歌曲列表=="+musicList.size)
        PlayerManager.setPlayList(musicList)
    }

    /**
     * 根据 id 查询
     */
    fun query(id: Long): Music? {
        musicQuery = musicBox.query().equal(Music_.id, id).build()
        return musicQuery.findFirst()

    }

    /**
     * 删除歌曲
     */
    fun remove(music: Music?) {
        // Matches on both name and id, and a null song looks up id 0. The match is only flagged as
        // deleted, so queryAll still returns it while queryAll2 hides it.
        musicQuery = musicBox.query().equal(Music_.name,music?.name).equal(Music_.id,music?.id?:0).build()
        val find = musicQuery.findFirst()
        find?.let {
            it.delStatus = 1
            musicBox.put(it)
        }
        PlayQueueLoader.getPlayQueue()
        EventBus.getDefault().post(MessageBean(16))

    }
    /**
     * 删除歌曲
     */
    fun removeMusic(music: Music?) {
        // Unlike remove, this deletes the record outright and neither refreshes the queue nor
        // posts an event.
        musicBox.remove(music)
    }


    fun removeAll(){
        // Deletes every record outright rather than flagging them.
        musicBox.query().build().remove()
        PlayQueueLoader.getPlayQueue()
        EventBus.getDefault().post(MessageBean(16))
    }

    /**
     * 是否在数据库中
     */
    fun isExist(name: String?, id: Long?): Music? {
        musicQuery = musicBox.query().equal(Music_.name,name).equal(Music_.id, id?:0).build()
        val query = musicQuery.find()
        return if (query.isNotEmpty()) query[0] else null
    }

    /**
     * 查询所有的歌曲
     */
    fun queryAll(): List<Music> {
        musicQuery = musicBox.query().orderDesc(Music_.date).build()
        return musicQuery.find()
    }

    fun queryAll2(): List<Music> {
        musicQuery = musicBox.query().equal(Music_.delStatus,0).orderDesc(Music_.date).build()
        val find = musicQuery.find()
        LogUtils.e("====数据库歌曲长度==="+find.size)
        return find
    }

    /**
     * Positions index the queryAll ordering, which includes soft-deleted songs; a position past
     * the end does nothing.
     */
    fun removePosition(position: Int) {
        val allData = queryAll()
        if (position<allData.size) {
            musicBox.remove(allData[position])
        }
    }

    fun removeObj(music: Music?) {
        music?.let { musicBox.remove(it) }
    }

}
