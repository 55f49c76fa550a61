/*
 * Groups the home screen's lists of Music and SheetBean items, any of which may be null. Five
 * lists are private and exposed through explicit getters, and the other two have private setters,
 * so no list can be replaced from outside.
 */
package com.valravex.music.bean

//首页
class HomeBean {
    private var radioList: List<Music>? = null
    var musicSheets: List<SheetBean>? = null //歌单
        private set
    private var recordList: List<Music>? = null //排行榜
    private var recommendList: List<Music>? = null //推荐
    private var mvList: List<Music>? = null//推荐mv
    private var albumList: List<Music>? = null
    var programmeList: List<Music>? = null//节目
        private set

    fun getRadioList(): List<Music>? {
        return radioList
    }

    fun getRecordList(): List<Music>? {
        return recordList
    }

    fun getRecommendList(): List<Music>? {
        return recommendList
    }

    fun getMvList(): List<Music>? {
        return mvList
    }

    fun getAlbumList(): List<Music>? {
        return albumList
    }
}
