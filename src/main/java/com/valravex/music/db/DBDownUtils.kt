/*
 * Keeps the download list as DownloadBean records in an ObjectBox box opened from MyApp.boxStore
 * on first use. Both put overloads look for a stored record with the same name and id through
 * isExist. A new record gets a proxy-derived musicLocalUrl when it has none. A found record only
 * has its blank path fields filled. Every put stamps date with the current time, which queryAll
 * uses to list records newest first.
 */
package com.valravex.music.db

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.bean.DownloadBean
import com.valravex.music.bean.DownloadBean_
import com.valravex.music.bean.Music
import com.valravex.music.utils.FileUtils
import io.objectbox.Box
import io.objectbox.query.Query

object DBDownUtils {
    private var musicBox: Box<DownloadBean>
    /**
     * Holds the last built query; each reader rebuilds it before use, so it is never read while
     * still unset.
     */
    private lateinit var musicQuery: Query<DownloadBean>

    init {
        musicBox = MyApp.boxStore.boxFor(DownloadBean::class.java)
    }

    /**
     * 新增歌曲
     */
    fun put(music: Music?) {
        if (music==null) return
        // Copies the track's fields into a fresh bean, storing musicUrl as music, so the lookup
        // and save below work on DownloadBean alone.
        val bean = DownloadBean()
        bean.id = music.id
        bean.music = music.musicUrl
        bean.lrc = music.lrc
        bean.name = music.name
        bean.nameZw = music.nameZw
        bean.nameEn = music.nameEn
        bean.priceType = music.priceType
        bean.singerName = music.singerName
        bean.album = music.album
        bean.albumZw = music.albumZw
        bean.albumName = music.albumName
        bean.albumNameZw = music.albumNameZw
        bean.localUrl = music.localUrl
        bean.lrcLocalUrl = music.lrcLocalUrl
        bean.musicLocalUrl = music.musicLocalUrl
        // Both name and id must match, so a record with the same id under another name counts as
        // absent here.
        val downloadBean = isExist(bean.name, bean.id)
        if (downloadBean==null){
            // Only a new record with no local music path gets one derived from its remote music
            // URL.
            if (TextUtils.isEmpty(bean.musicLocalUrl)){
                bean.musicLocalUrl = FileUtils.getMusicProxyUrl(bean.music)
            }
            bean.date = System.currentTimeMillis()
            musicBox.put(bean)
        }else{
            // Stored values win, and a field is taken from the incoming track only when the stored
            // one is empty. For example, a stored localUrl "a" with incoming "b" stays "a", while
            // an empty stored lrcLocalUrl takes the incoming value.
            if (TextUtils.isEmpty(downloadBean.music)){
                downloadBean.music = bean.music
            }
            if (TextUtils.isEmpty(downloadBean.localUrl)){
                downloadBean.localUrl = bean.localUrl
            }
            if (TextUtils.isEmpty(downloadBean.lrcLocalUrl)){
                downloadBean.lrcLocalUrl = bean.lrcLocalUrl
            }
            if (TextUtils.isEmpty(downloadBean.musicLocalUrl)){
                downloadBean.musicLocalUrl = bean.musicLocalUrl
            }
            // Refreshing date on every repeat put moves the record to the top of queryAll.
            downloadBean.date = System.currentTimeMillis()
            musicBox.put(downloadBean)
        }
    }


    /**
     * 新增歌曲
     */
    fun put(downloadBean: DownloadBean?) {
        if (downloadBean==null) return
        // This is the same merge as put(Music), but with no match the caller's own bean is saved,
        // so its musicLocalUrl and date change in place.
        val bean = isExist(downloadBean.name, downloadBean.id)
        if (bean==null){
            if (TextUtils.isEmpty(downloadBean.musicLocalUrl)){
                downloadBean.musicLocalUrl = FileUtils.getMusicProxyUrl(downloadBean.music)
            }
            downloadBean.date = System.currentTimeMillis()
            musicBox.put(downloadBean)
        }else{
            if (TextUtils.isEmpty(bean.music)){
                bean.music = downloadBean.music
            }
            if (TextUtils.isEmpty(bean.localUrl)){
                bean.localUrl = downloadBean.localUrl
            }
            if (TextUtils.isEmpty(bean.lrcLocalUrl)){
                bean.lrcLocalUrl = downloadBean.lrcLocalUrl
            }
            if (TextUtils.isEmpty(bean.musicLocalUrl)){
                bean.musicLocalUrl = downloadBean.musicLocalUrl
            }
            bean.date = System.currentTimeMillis()
            musicBox.put(bean)
        }
    }

    /**
     * 根据 id 查询
     */
    fun query(id: Long): DownloadBean? {
        // Unlike isExist, this matches on id alone and returns the first hit or null.
        musicQuery = musicBox.query().equal(DownloadBean_.id, id).build()
        return musicQuery.findFirst()
    }

    /**
     * 删除歌曲
     */
    fun remove(downloadBean: DownloadBean?) {
        musicBox.remove(downloadBean)
    }

    /**
     * 根据 id 删除歌曲
     */
    fun remove(id: Long?) {
        // A null id is turned into 0 before removal.
        musicBox.remove(id?:0)
    }
    /**
     * 是否在数据库中
     */
    fun isExist(name: String?, id: Long?): DownloadBean? {
        // A null id is compared as 0, and only the first of any matches is returned.
        musicQuery = musicBox.query().equal(DownloadBean_.name,name).equal(DownloadBean_.id, id?:0).build()
        val query = musicQuery.find()
        return if (query.isNotEmpty()) query[0] else null
    }

    /**
     * 查询所有的歌曲
     */
    fun queryAll(): List<DownloadBean> {
        val all = musicBox.query().build().find()
        // A missing date sorts as 0, so dates 5, null, 9 come out as 9, 5, null.
        val sortedByDescending = all.sortedByDescending { it.date?:0 }

        // Logs the count and the newest record without changing the result.
        LogUtils.e("===DBDownUtils.queryAll() 查询到 ${sortedByDescending.size} 条记录")
        if (sortedByDescending.isNotEmpty()) {
            LogUtils.e("===第一条记录: name=${sortedByDescending[0].name}, date=${sortedByDescending[0].date}, musicLocalUrl=${sortedByDescending[0].musicLocalUrl}")
        }
        return sortedByDescending
    }
}
