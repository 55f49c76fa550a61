/*
 * Notice or private-message record holding the item itself, where tapping it leads, its read
 * state, profile fields for the sender and for the other party, and unread counters.
 */
package com.valravex.music.bean

//消息通知/私信
class MsgNoticeBean {
    var id: String? = null
    var title: String? = null
    var titleZw: String? = null
    var content: String? = null
    var contentZw: String? = null
    var image: String? = null
    var createTime: String? = null
    var skipWay: Int? = null //跳转类型 0歌曲 1MV 2乐记 3专辑 4歌手 5动态
    var fkId: String? = null //关联对象id
    var readMsg: Int? = null //1已读
    var num: Int? = null //未读数

    //发送者
    var userId: String? = null
    var nickname: String? = null
    var headImg: String? = null
    var headImgDress: String? = null
    var isVip: Int? = null
    var isSinger: Int? = null
    var levelName: String? = null
    var levelNameZw: String? = null

    //对方
    var userIdObj: String? = null
    var objNickname: String? = null
    var objHeadImg: String? = null
    var objHeadImgDress: String? = null
    var objIsVip: Int? = null
    var objIsSinger: Int? = null
    var objLevelName: String? = null
    var objLevelNameZw: String? = null

    //未读数
    var noticeNum: Int = 0
    /**
     * These unread counters default to 0 instead of null, so they can be added or compared
     * directly.
     */
    var msgNum: Int = 0
    var msgNumPrivate: Int = 0
}
