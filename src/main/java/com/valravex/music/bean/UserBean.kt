/*
 * Serializable user profile holding identity, appearance, social counts, membership and account
 * fields. Most properties have private setters, so other classes can only read them. A few stay
 * publicly writable, such as vip, isFollow, status, updateTime, intro, password, wechatId,
 * bindPhone and the two sheet lists, and outside code can change only these on an instance.
 */
package com.valravex.music.bean

import java.io.Serializable
import java.math.BigDecimal

class UserBean : Serializable {
    var id: String? = null
        private set
    var userId: String? = null
        private set
    var nickname: String? = null
        private set
    var name: String? = null
        private set
    var nameEn: String? = null
        private set
    var nation: String? = null
        private set
    var nameZw: String? = null
        private set
    var sex: Int? = null
        private set
    var sortLetter: String? = null
        private set
    var sortLetterZw: String? = null
        private set
    var account: String? = null
        private set
    var contact: String? = null
        private set
    var headImg: String? = null
        private set
    var city: String? = null
        private set
    var province: String? = null
        private set
    var personalBackground: String? = null
        private set
    var playerBackground: String? = null
        private set
    var homeBackground: String? = null
        private set
    var commentBackground: String? = null
        private set
    var person: Int? = null
        private set
    //单独的vip
    var vip: Int? = null

    /**
     * Because the name starts with "is", Kotlin exposes the getter as isFollow() and the setter as
     * setFollow() to Java and reflection.
     */
    var isFollow: Int? = null
    var followNum: Int? = null
        private set
    var fansNum: Int? = null
        private set
    var yearLevel: String? = null
        private set
    var status: String? = null


    var idCardPerson: String? = null
        private set
    var idCardNo: String? = null
        private set

    //身份证照面
    var idCardEmblem: String? = null
        private set


    var state: Int? = null
        private set
    var auditState: Int? = null
        private set
    var auditReason: String? = null
        private set
    var content: String? = null
        private set
    var contentZw: String? = null
        private set
    var singerId: String? = null
        private set
    var singerName: String? = null
        private set
    /**
     * A nullable Int rather than a Boolean, so null and 0 stay distinct.
     */
    var hasUnreadDynamic:Int ?=null
        private set

    var createTime: String? = null
        private set
    /**
     * Unlike createTime and registerTime, this one is publicly assignable.
     */
    var updateTime: String? = null
    var registerTime: String? = null
        private set
    var constellation: String? = null
        private set
    var birthday: String? = null
        private set
    var intro: String? = null
    var token: String? = null
        private set
    var password: String? = null
    var wechatId: String? = null
    var bindPhone: String? = null
    var headImgDress: String? = null
        private set
    var singer: Int? = null
        private set
    var singerGroup: String? = null
        private set
    /**
     * Both sheet lists are publicly settable and nullable; an absent list reads as null, not as
     * empty.
     */
    var musicSheetList:List<SingerBean>?=null

    var collectMusicSheetList:List<SingerBean>?=null
    //会员等级名称
    var levelName:String?=null
        private set
    var levelNameZw:String?=null
        private set
    //vip名称
    var vipName:String?=null
        private set

        var vipNameZw:String?=null
        private set
    var vipExpireTime:String?=null
        private set
    /**
     * BigDecimal keeps the balance exact, unlike the Double prices in the order and vip beans.
     */
    var balance:BigDecimal?=null
        private set
}
