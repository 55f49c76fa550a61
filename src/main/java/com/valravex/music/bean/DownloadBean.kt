/*
 * Holds one downloaded item as a flat mutable record with no behaviour, and callers fill and read
 * its properties directly. Most fields are nullable and start as null, while mv, time and id are
 * non-null numbers that start at 0.
 */
package com.valravex.music.bean

//下载
class DownloadBean {
    var date: Long? = null

    var createTime: String? = null
    var img: String? = null
    var intro: String? = null
    var introZw: String? = null
    var lrc: String? = null
    var lrcLocalUrl: String? = null
    /**
     * Starts at 0 rather than null, so a reader cannot tell an unset value from an explicit 0.
     */
    var mv: Int = 0
    var mvFile: String? = null
    var album: String? = null
    var albumId: String? = null
    var albumName: String? = null
    var albumNameZw: String? = null
    var albumZw: String? = null
    var des: String? = null

    var desZw: String? = null
    var fileName: String? = null
    var file: String? = null
    var localUrl: String? = null
    var time: Long = 0

    var musicNum: Int? = null
    var id: Long = 0
    var musicId: String? = null
    var name: String? = null
    var nameZw: String? = null
    var musicLocalUrl: String? = null
    var mvId: String? = null
    var music: String? = null
    var musicImg: String? = null

    var nameEn: String? = null
    var singerHeadImg: String? = null
    var singerId: String? = null
    var singerImg: String? = null
    var singerName: String? = null
    var singerNameZw: String? = null
    var playNum: String? = null
    var priceType: Int? = null
}
