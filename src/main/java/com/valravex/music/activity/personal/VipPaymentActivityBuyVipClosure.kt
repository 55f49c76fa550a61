/*
 * Handles the server reply to a VIP purchase request: a successful reply with payment parameters
 * is recorded in BaseActivity's shared static order fields, then passed to WeChat or Alipay
 * according to type, while errors are shown as short toasts.
 */
package com.valravex.music.activity.personal

import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PayBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.PayUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class VipPaymentActivityBuyVipClosure : BaseObservableSubscriber<ResultBean<BaseBean<PayBean>>> {
    private var activity: VipPaymentActivity
    private var type = ""

    /**
     * type picks the channel: "2" is WeChat, "1" is Alipay, and any other value records the order
     * but starts no payment.
     */
    constructor(activity: VipPaymentActivity,type:String) : super(activity) {
        this.activity = activity
        this.type=type
    }

    override fun onSuccess(t: ResultBean<BaseBean<PayBean>>) {
        if (t.isSuccess) {
            // A successful result missing data or payParams does nothing, not even a toast.
            t.data?.let { data ->
                data.payParams?.let { payParams ->
                    BaseActivity.orderType = BaseActivity.ORDER_FAIL_TYPE_VIP
                    // A missing id is stored as an empty string, so createOrderId stays non-null.
                    BaseActivity.createOrderId = data.id ?: ""

                    if (type=="2"){ //微信
                        PayUtils.toWechatPay(payParams)
                    }else if (type=="1"){ //支付宝

                        PayUtils.toAliPay(activity, payParams.payParamsAlipay ?: "")
                    }

                }
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
