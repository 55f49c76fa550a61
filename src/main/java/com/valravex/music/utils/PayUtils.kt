/*
 * Starts payments through the Alipay and WeChat Pay SDKs. Alipay calls run in BaseApp.ioScope on
 * the IO dispatcher, then hand the result string back on the main thread. If ioScope is null,
 * nothing is launched and no result arrives.
 */
package com.valravex.music.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.valravex.music.MyApp
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.PayBean
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.OnCallback
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PayUtils {

    fun <A : BaseActivity> toAliPay(a: A, orderInfo: String) {
        BaseApp.ioScope?.launch(Dispatchers.IO) {
            // PayTask.pay blocks until the Alipay flow ends, so it stays off the main thread.
            val result = PayTask(a).pay(orderInfo, true)
            withContext(Dispatchers.Main) {
                a.aliPayResult(result)
            }
        }
    }

    fun toAliPay(a: Activity, orderInfo: String, onCallback: OnCallback<String>) {
        BaseApp.ioScope?.launch(Dispatchers.IO) {
            val result = PayTask(a).pay(orderInfo, true)
            withContext(Dispatchers.Main) {
                onCallback.callback(result)
            }
        }
    }

    fun toWechatPay(orderBean: PayBean) {
        val payReq = PayReq()
        payReq.appId = orderBean.appid
        payReq.partnerId = orderBean.partnerid
        payReq.prepayId = orderBean.prepayid
        payReq.nonceStr = orderBean.noncestr
        payReq.timeStamp = orderBean.timestamp
        // WeChat Pay expects this fixed package value rather than one from the order.
        payReq.packageValue = "Sign=WXPay"
        payReq.sign = orderBean.sign
        // If api is null, no request is sent and no error is raised.
        MyApp.api?.sendReq(payReq)
    }

}
