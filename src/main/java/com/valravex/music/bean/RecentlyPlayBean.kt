/*
 * Holds one recently played entry as mutable properties. Most are nullable, but id and time
 * default to 0 and currentType and type to an empty string, so those four never read as null.
 */
package com.valravex.music.bean

class RecentlyPlayBean {
    var id: Long = 0
    var music: String? = null
    var musicId: Long? = null
    var singerId: String? = null
    var singerName: String? = null
    var singerNameZw: String? = null
    var file: String? = null
    var img: String? = null
    var lrc: String? = null
    var lrcZw: String? = null
    var time: Long = 0
    var album: String? = null
    var commentNum: Int? = null
    var albumZw: String? = null
    var nameZw: String? = null
    var nameEn: String? = null
    var des: String? = null
    var desZw: String? = null
    var createTime: String? = null
    /**
     * Non-null with an empty default, so it can be compared without a null check.
     */
    var currentType: String = ""
    var type: String = ""
    var sheet: Int? = null
    var name: String? = null
    var musicNum: Int? = null
    /**
     * Kept as a String starting at "0", unlike the Int counts around it.
     */
    var playNum: String? = "0"
    var collectCount: Int? = null
    var likeCount: Int? = null
    var recentlyTime: Long? = null
    var singerHeadImg: String? = null

    //增加本地音乐
    var localUrl: String? = null

    var musicLocalUrl: String? = null

    var lrcLocalUrl: String? = null

    var lrcZWLocalUrl: String? = null

    var priceType: Int? = null

    var albumName: String? = null

    var albumNameZw: String? = null

    var publishTime: String? = null

}
