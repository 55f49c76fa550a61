/*
 * Records recently played or viewed items in an ObjectBox store and reads them back. put and
 * putAll copy a Music into a RecentlyPlayBean, tag it with a currentType string chosen from the
 * numeric type, and call isExist so that a matching row is overwritten instead of duplicated.
 * queryAll returns rows of one type newest first, ten at a time, and getDBRecentlyList turns the
 * first ten played songs back into Music objects. The remove methods and delAWeekData delete rows
 * by entity, type, key or age, and every method rebuilds the shared recentlyQuery before using it.
 */
package com.valravex.music.db

import android.text.TextUtils
import com.valravex.music.MyApp
import com.valravex.music.bean.Music
import com.valravex.music.bean.RecentlyPlayBean
import com.valravex.music.bean.RecentlyPlayBean_
import com.norvino.baselib.utils.DateUtils
import io.objectbox.Box
import io.objectbox.query.Query

object DBRecentlyUtils {
    /**
     * Every query-building method reassigns this before using it, so it holds only the last built
     * query and carries nothing from one call to the next.
     */
    private lateinit var recentlyQuery: Query<RecentlyPlayBean>
    /**
     * This is created when the object is first accessed, so MyApp.boxStore must already be
     * initialised by then.
     */
    private var recentlyBox: Box<RecentlyPlayBean> = MyApp.boxStore.boxFor(RecentlyPlayBean::class.java)

    /**
     * A null music still stores a row: its copied fields stay null, time becomes 0 and file
     * becomes "0.0".
     */
    fun put(music: Music?, type: Int) {
        val bean = RecentlyPlayBean()
        bean.name = music?.name
        bean.nameZw = music?.nameZw
        bean.nameEn = music?.nameEn
        bean.singerName = music?.singerName
        bean.singerNameZw = music?.singerNameZw
        bean.album = music?.album
        bean.albumZw = music?.albumZw
        bean.musicId = music?.id
        bean.singerId = music?.singerId
        bean.priceType = music?.priceType
        bean.sheet = music?.sheet
        bean.time = music?.time ?: 0
        // img is used when it has text, and musicImg when img is null or empty.
        if (!TextUtils.isEmpty(music?.img)) {
            bean.img = music?.img
        } else {
            bean.img = music?.musicImg
        }
        bean.playNum = music?.playNum
        bean.commentNum = music?.commentNum
        bean.collectCount = music?.collectCount
        bean.likeCount = music?.likeCount
        bean.recentlyTime = System.currentTimeMillis()
        // The price is stored in its toString form, so 2.5 becomes "2.5" and a missing price
        // becomes "0.0".
        bean.file = String.format("%s", music?.price ?: 0.0)
        // Types 1 to 4 each add their own fields and a currentType. Any other value leaves
        // currentType unset, which also changes what the isExist lookup below matches.
        when (type) {
            1 -> {
                bean.currentType = "1"
                bean.music = music?.musicUrl
                bean.musicLocalUrl = music?.musicLocalUrl
            }
            2 -> {
                bean.createTime = music?.createTime
                bean.singerHeadImg = music?.singerHeadImg
                bean.currentType = "2"
            }
            3 -> {
                bean.musicNum = music?.musicNum
                bean.publishTime = DateUtils.toYMDHMD(System.currentTimeMillis())
                bean.currentType = "3"
            }
            4 -> {
                bean.createTime = DateUtils.toYMDHMD(System.currentTimeMillis())
                bean.des = music?.des
                bean.desZw = music?.desZw
                bean.currentType = "4"
            }
        }

        // A row with the same name, musicId and currentType lends its id, so ObjectBox updates
        // that row. Replaying an item then refreshes its recentlyTime instead of adding a second
        // entry.
        val exist = isExist(bean)
        if (exist != null) {
            bean.id = exist.id
        }
        recentlyBox.put(bean)
    }

    /**
     * This uses the same mapping as put, but it does not copy sheet, file, collectCount or
     * likeCount. A null list does nothing.
     */
    fun putAll(musics: List<Music>?, type: Int) {
        musics?.let {
            for (music in musics) {
                val bean = RecentlyPlayBean()
                bean.name = music.name
                bean.nameZw = music.nameZw
                bean.nameEn = music.nameEn
                bean.singerName = music.singerName
                bean.singerNameZw = music.singerNameZw
                bean.album = music.album
                bean.albumZw = music.albumZw
                bean.musicId = music.id
                bean.singerId = music.singerId
                bean.priceType = music.priceType
                bean.time = music.time
                if (TextUtils.isEmpty(music.img)) {
                    bean.img = music.musicImg
                } else {
                    bean.img = music.img
                }
                bean.playNum = music.playNum
                bean.commentNum = music.commentNum
                bean.recentlyTime = System.currentTimeMillis()
                when (type) {
                    1 -> {
                        bean.currentType = "1"
                        bean.music = music.musicUrl
                        bean.musicLocalUrl = music.musicLocalUrl
                    }
                    2 -> {
                        bean.createTime = music.createTime
                        bean.singerHeadImg = music.singerHeadImg
                        bean.currentType = "2"
                    }
                    3 -> {
                        bean.musicNum = music.musicNum
                        bean.publishTime = DateUtils.toYMDHMD(System.currentTimeMillis())
                        bean.currentType = "3"
                    }
                    4 -> {
                        bean.createTime = DateUtils.toYMDHMD(System.currentTimeMillis())
                        bean.des = music.des
                        bean.desZw = music.desZw
                        bean.currentType = "4"
                    }
                }

                // Each element is looked up after the earlier ones are written, so two equal
                // entries in one list end up as a single row.
                val exist = isExist(bean)
                if (exist != null) {
                    bean.id = exist.id
                }
                recentlyBox.put(bean)
            }
        }

    }

    fun remove(recently: RecentlyPlayBean) {
        recentlyBox.remove(recently)
    }

    /**
     * Every row of the given type is deleted. The ordering has no effect on which rows go.
     */
    fun removeAll(type: String) {
        recentlyQuery = recentlyBox.query().equal(RecentlyPlayBean_.currentType, type).orderDesc(RecentlyPlayBean_.createTime).build()
        recentlyQuery.remove()
    }

    fun remove(name: String, id: Long, type: String) {
        recentlyQuery = recentlyBox.query().equal(RecentlyPlayBean_.name, name).equal(RecentlyPlayBean_.musicId, id).equal(RecentlyPlayBean_.currentType, type).build()
        recentlyQuery.remove()
    }

    /**
     * Returns the first row whose name, musicId and currentType equal the bean's, or null when
     * none matches. A null or empty name is searched as "", and a null musicId as 0.
     */
    fun isExist(recently: RecentlyPlayBean?): RecentlyPlayBean? {
        val name: String = if (TextUtils.isEmpty(recently?.name)) {
            ""
        } else {
            recently?.name ?: ""
        }

        recentlyQuery = recentlyBox.query().equal(RecentlyPlayBean_.name, name).equal(RecentlyPlayBean_.musicId, recently?.musicId
                ?: 0).equal(RecentlyPlayBean_.currentType, recently?.currentType).build()
        return recentlyQuery.findFirst()

    }

    /**
     * offset counts rows to skip, not pages. For example, offset 20 returns the 21st to 30th
     * newest rows of that type, and a negative offset acts like 0.
     */
    fun queryAll(offset: Long, type: String): List<RecentlyPlayBean> {
        recentlyQuery = recentlyBox.query().equal(RecentlyPlayBean_.currentType, type).orderDesc(RecentlyPlayBean_.recentlyTime).build()
        return if (offset <= 0) {
            recentlyQuery.find(0, 10.toLong())
        } else {
            recentlyQuery.find(offset, 10.toLong())
        }

    }

    fun delAWeekData() {
        // The cutoff is 7 × 24 × 60 × 60 × 1000 = 604800000 ms. Rows of every type whose
        // recentlyTime is more than a week old are deleted.
        recentlyQuery = recentlyBox.query().less(RecentlyPlayBean_.recentlyTime, System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000).build()
        recentlyQuery.remove()
    }


    /**
     * 最近
     */
    fun getDBRecentlyList(): List<Music> {
        // Only the first page is read: the 10 newest rows of type "1".
        var list = queryAll(0, "1")
        val songs = ArrayList<Music>()
        for (bean in list) {
            val music = Music()
            // A stored null musicId becomes id 0.
            music.id = bean.musicId ?: 0
            music.name = bean.name
            music.nameZw = bean.nameZw
            music.nameEn = bean.nameEn
            music.singerNameZw = bean.singerNameZw
            music.singerName = bean.singerName
            music.albumName = bean.albumName
            music.priceType = bean.priceType
            music.singerId = bean.singerId
            music.commentNum = bean.commentNum
            music.img = bean.img
            music.priceType = bean.priceType
            music.music = bean.music
            music.musicLocalUrl = bean.musicLocalUrl
            music.localUrl = bean.localUrl
            music.lrcLocalUrl = bean.lrcLocalUrl
            music.lrc = bean.lrc
            music.lrcZWLocalUrl = bean.lrcZWLocalUrl
            songs.add(music)
        }
        return songs;
    }
}
