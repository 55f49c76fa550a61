/*
 * Holds one vip plan's names, original and current Double prices, time string and sort order, all
 * nullable.
 */
package com.valravex.music.bean

class VipBean {
    var id: String? = null

    var name: String? = null

    var nameZw: String? = null

    var nameEn: String? = null

    var originalPrice: Double? = null

    var price: Double? = null

    var time: String? = null

    var sort: Int? = null

    var createTime: String? = null
}
