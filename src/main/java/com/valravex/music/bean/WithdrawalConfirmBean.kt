/*
 * Pending payout confirmation: a merchant number plus a list of amount, price and package entries.
 */
package com.valravex.music.bean

//待确认收款
class WithdrawalConfirmBean {
    var mchId: String? = null //商户号
    var list: ArrayList<WithdrawalDataBean>? = null

    class WithdrawalDataBean {
        var amount: String? = null
        var price: String? = null
        var packageInfo: String? = null
    }
}
