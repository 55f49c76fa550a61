/*
 * Shared record for a singer, user or playlist. In an alphabetical singer index it also carries a
 * letter and the singers grouped under that letter as ListBean entries.
 */
package com.valravex.music.bean

//歌手/用户/歌单
class SingerBean {
    /**
     * The getter is renamed to idValue so the explicit getId() below can exist without a JVM
     * signature clash; the same is done for userId.
     */
    @get:JvmName("idValue")
    var id: String? = null
    @get:JvmName("userIdValue")
    var userId: String? = null
    var type: Int? = null //歌单：2官方歌单；粉丝：0歌手
    var name: String? = null
    var nameZw: String? = null
    var nameEn: String? = null
    var tibetanName: String? = null
    var nickname: String? = null
    var headImg: String? = null
    var img: String? = null //歌单封面
    var cover: String? = null //背景图
    var content: String? = null //简介
    var contentZw: String? = null
    var createTime: String? = null
    var letter: String? = null //首字母
    var list: ArrayList<ListBean>? = null //该字母下的歌手
    var musicNum: Int? = null
    var albumNum: Int? = null
    var mvNum: Int? = null
    var fansNum: Int? = null
    var followNum: Int? = null
    var follow: Int? = null //是否关注
    var followEach: Int? = null //是否互相关注
    var button: Int? = null
    var hasUnreadDynamic: Int? = null //是否有未读动态
    var visibility: Int? = null //0私密 1公开
    /**
     * Kotlin would name this getter isCollect(), which clashes with the function below, so it is
     * renamed isCollectValue.
     */
    @get:JvmName("isCollectValue")
    var isCollect: Int? = null

    fun getId() = id
    fun getUserId() = userId
    fun isCollect() = isCollect

    /**
     * An entry grouped under a letter. musicList starts as an empty list and is never null.
     */
    class ListBean {
        var nickName: String? = null
        var nameZw: String? = null
        var nameEn: String? = null
        var description: String? = null
        var descriptionZw: String? = null
        var img: String? = null
        var musicList: ArrayList<Music> = ArrayList()
    }
}
