package com.valravex.music.bean

//支付参数
class PayBean {
    //微信
    var appid: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var noncestr: String? = null
    var timestamp: String? = null
    var sign: String? = null

    //支付宝
    var payParamsAlipay: String? = null
}
