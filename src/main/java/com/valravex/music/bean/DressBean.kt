/*
 * Decoration item such as an avatar frame or background, with localized names, an image, how it is
 * unlocked and whether it is in use.
 */
package com.valravex.music.bean

//装扮：头像挂件、背景
class DressBean {
    var id: String? = null
    var name: String? = null
    var nameZw: String? = null
    var nameEn: String? = null
    var img: String? = null
    var vipType: String? = null //0付费 1vip 2会员等级
    val viplevelName: String? = null
    val viplevelNameZw: String? = null
    var isUse: Int? = null //是否使用中
}
