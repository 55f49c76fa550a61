/*
 * Official playlist record with names in several languages, a cover image, descriptions, play and
 * comment counts as strings, creation time and a collect flag.
 */
package com.valravex.music.bean

//官方歌单
class SheetBean {
    var id: String? = null
    var name: String? = null
    var nameZw: String? = null
    var nameEn: String? = null
    var tibetanName: String? = null
    var songSheetImg: String? = null
    var synopsis: String? = null //简介
    var tibetanSynopsis: String? = null
    var number: String? = null //播放量
    var commentQuantity: String? = null //评论数
    var createTime: String? = null
    var isCollect: Int? = null
}
