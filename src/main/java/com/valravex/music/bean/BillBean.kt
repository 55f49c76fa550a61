/*
 * Mutable holder for one billing or withdrawal record. The money amounts are kept as BigDecimal to
 * avoid floating-point rounding.
 */
package com.valravex.music.bean

import java.math.BigDecimal

class BillBean {
    var actualReceived: BigDecimal? = null
    var auditReason: String? = null
    var auditState: String? = null
    var createTime: String? = null
    var id: String? = null
    var name: String? = null
    var price: BigDecimal? = null
    var priceType: Int? = null
    /**
     * proceduresFee is a String, unlike the BigDecimal amounts, so it must be parsed before any
     * arithmetic.
     */
    var proceduresFee: String? = null
    var singerId: String? = null
    var singerName: String? = null
    var type: Int? = null
    var withdrawalPlatform: String? = null
}
