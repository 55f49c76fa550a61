/*
 * Carries one order's fields as nullable mutable properties, and being Serializable the whole
 * instance can pass through Java serialization.
 */
package com.valravex.music.bean

import java.io.Serializable

class OrderBean : Serializable {
    var id: String? = null

    var indentNo: String? = null

    var vipId: String? = null

    var vipTime: Int? = null

    var price: Double? = null

    var payWay: Int? = null

    var account: String? = null

    var payTime: String? = null

    var expireTime: String? = null

    var payState: Int? = null

    var sysType: Int? = null

    var createTime: String? = null
}
