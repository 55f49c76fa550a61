/*
 * Gates playback of paid music behind a server check and drives the purchase flow when access is
 * denied. getPlay and getPlay2 settle the Music's objType and the id to check, ask the server
 * whether it may play, and report a code through a string callback; getPlay also opens a VIP or
 * purchase dialog on the top activity. showBuy picks the object type and id to buy, and a payment
 * popup passes them to buyMusic. buyMusic stores the new order id and type in BaseActivity statics
 * before handing the pay params to PayUtils, and aliPayResult later reads those statics to close
 * the order through closeOrder. getDynamicPath turns a stored file name into a usable path.
 */
package com.valravex.music.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.address.AddressAddActivity
import com.valravex.music.activity.personal.VipPaymentActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PayBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.dialog.DialogManager
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupPayMent
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.OssUtils

object PlayObjUtils {

    /**
     * Reports "1" when the music may play and "0" otherwise; a null music, or a priceType other
     * than 1, 2 or 3, plays at once without a server call.
     */
    fun getPlay(music: Music?, type: String, onCallback: OnCallback<String>?) {
        // A null music or null id falls back to 0, so the id string becomes "0".
        var id = (music?.id ?: 0).toString()//音乐id
        music?.objType = type
        // Type "10" is resolved from the track itself: an MV (mv == 1) is checked as objType "3"
        // against mvId instead of the music id, and any other track as objType "0". Example: id
        // 42, mv 1, mvId "m7" gives getIsPlay("m7", "3").
        if (type == "10") {
            if (music != null && music.mv == 1) {
                music.objType = "3"
                id = music.mvId ?: ""
            } else if (music != null) {
                music.objType = "0"
            }
        }

        // A true check here implies music is non-null, which the callback below relies on when it
        // reads music.priceType.
        if (music?.priceType == 1 || music?.priceType == 2 || music?.priceType == 3) {
            HttpRequest.send(
                HttpManager.request().getIsPlay(id, music.objType ?: "0"),
                object : BaseObservableSubscriber<ResultBean<String>>() {
                    override fun onSuccess(data: ResultBean<String>) {
                        if (data.isSuccess) {
                            // Server data "1" grants access; any other value prompts by priceType,
                            // 1 with the VIP dialog and 2 or 3 with the purchase dialog, and then
                            // reports "0".
                            if (data.data == "1") {
                                onCallback?.callback("1")
                            } else {
                                when (music.priceType) {
                                    1 -> showOpenVip(music)
                                    2, 3 -> showBuy(music)
                                }
                                onCallback?.callback("0")
                            }
                        } else {
                            // A rejected request reports "0" and shows the server's message.
                            onCallback?.callback("0")
                            ToastUtils.showShort(data.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        ToastUtils.showShort(msg)
                        onCallback?.callback("0")
                    }
                })
        } else {
            onCallback?.callback("1")
        }
    }

    /**
     * Runs the same normalization and server check as getPlay, but opens no dialogs; for a denied
     * priceType 1, 2 or 3 item it sends "2" to the caller.
     */
    fun getPlay2(music: Music?, type: String, onCallback: OnCallback<String>?) {
        var id = (music?.id ?: 0).toString()//音乐id
        music?.objType = type
        if (type == "10") {
            if (music != null && music.mv == 1) {
                music.objType = "3"
                id = music.mvId ?: ""
            } else if (music != null) {
                music.objType = "0"
            }
        }

        if (music?.priceType == 1 || music?.priceType == 2 || music?.priceType == 3) {
            HttpRequest.send(HttpManager.request().getIsPlay(id, music.objType ?: "0"),
                object : BaseObservableSubscriber<ResultBean<String>>() {
                    override fun onSuccess(data: ResultBean<String>) {
                        if (data.isSuccess) {
                            if (data.data == "1") {
                                onCallback?.callback("1")//可以直接播放
                            } else {
                                when (music.priceType) {
                                    1 -> onCallback?.callback("2")
                                    2, 3 -> onCallback?.callback("2")
                                }
                                onCallback?.callback("0")
                            }
                        } else {
                            onCallback?.callback("0")
                            ToastUtils.showShort(data.msg)
                        }
                    }

                    override fun onFailed(msg: String?) {
                        ToastUtils.showShort(msg)
                        onCallback?.callback("0")
                    }
                })
        } else {
            onCallback?.callback("1")
        }
    }

    /**
     * Builds the VIP prompt from a label chosen by objType; a null or unknown objType uses the
     * music label.
     */
    fun showOpenVip(music: Music?) {
        var tips = ""
        when (music?.objType) {
            "0" -> tips = AppUtils.getString(R.string.tips_music)
            "1" -> tips = AppUtils.getString(R.string.comment_table2)
            "2" -> tips = AppUtils.getString(R.string.comment_table3)
            "3" -> tips = AppUtils.getString(R.string.coating_table3)
            "4" -> tips = AppUtils.getString(R.string.coating_table5)
            "5" -> tips = AppUtils.getString(R.string.coating_table4)
            else -> tips = AppUtils.getString(R.string.tips_music)
        }
        // The same label is passed three times, so each placeholder in the alert format gets it.
        tips = String.format(
            AppUtils.getString(R.string.tips_vip_alert),
            tips,
            tips,
            tips
        )
        // Does nothing when no activity is on top; only a dialog result of 1 opens the VIP payment
        // screen.
        ActivityUtils.getTopActivity()?.let { mActivity ->
            DialogManager.showOpenVip(mActivity, tips, object : OnCallback<Int> {
                override fun callback(t: Int?) {
                    if (t == 1) {
                        mActivity.startActivity(
                            Intent(mActivity, VipPaymentActivity::class.java)
                        )
                    }
                }
            })
        }
    }

    /**
     * Chooses what to buy. For objType "0", a song in a music set is bought as the set (type "5",
     * albumId), and a standalone song is bought by its own id unless its type is "5". Example:
     * objType "0", albumId "12" gives dbType "5" and dbId "12". Other objTypes except "3" use the
     * music id.
     */
    fun showBuy(music: Music?) {
        ActivityUtils.getTopActivity()?.let { mActivity ->
            var dbType = music?.objType ?: ""
            var dbId = ""
            if (music?.objType == "0") {
                if (TextUtils.isEmpty(music?.albumId)) {
                    //不属于音乐集的歌曲
                    if (music?.type == "5") {
                        dbType = "5"
                        dbId = music?.albumId ?: ""
                    } else {
                        dbId = music?.id.toString()
                    }
                } else {
                    //音乐集
                    dbType = "5"
                    dbId = music?.albumId ?: ""
                }
            } else if (music?.objType == "3") {
                if (TextUtils.isEmpty(music?.albumId)) {
                    dbType = "5"
                    dbId = music?.albumId ?: ""
                } else {
                    dbId = music?.id.toString()
                }
            } else {
                dbId = music?.id.toString()
            }
            // The popup is built before the dialog but shown only after the buy dialog confirms;
            // position 0 pays with payType "2" and position 1 with payType "1".
            val popupPayMent = PopupPayMent(mActivity)
            popupPayMent.onItemClickListener = object : OnItemClickListener<Int> {
                override fun onClick(position: Int?) {
                    popupPayMent.dismiss()
                    if (position == 0) {//微信
                        buyMusic(mActivity, dbId, "2", dbType)
                    } else if (position == 1) {//支付宝
                        buyMusic(mActivity, dbId, "1", dbType)
                    }
                }
            }

            DialogManager.showBuy3(mActivity, music, object : OnCallback<Int> {
                override fun callback(t: Int?) {
                    if (t == 1) {
                        // CD items (isCd == 1) skip payment here and open address entry, passing
                        // the music id for objType "5" and albumId for any other objType.
                        if (music != null && music.isCd == 1) {
                            val bundle = Bundle()
                            if (music.objType == "5") {
                                bundle.putString("id", music.id.toString())
                            } else {
                                bundle.putString("id", music.albumId.toString())
                            }
                            ActivityManager.startActivity(AddressAddActivity::class.java, bundle)
                        } else {
                            // Keeps a repeated confirmation from showing the popup a second time.
                            if (!popupPayMent.isShowing)
                                popupPayMent.showPopupWindow()
                        }
                    }
                }
            })
        }
    }

    /**
     * Shows the same buy dialog but leaves its result entirely to the caller.
     */
    fun showBuy(music: Music?, onCallback: OnCallback<Int>) {
        ActivityUtils.getTopActivity()?.let { mActivity ->
            DialogManager.showBuy3(mActivity, music, onCallback)
        }
    }

    /**
     * Calls back null for a null or empty name, returns a name starting with "http" unchanged, and
     * otherwise asks the server for a path in the dynamic bucket, which is decrypted with AESUtil
     * before it is passed on.
     */
    fun getDynamicPath(fileName: String?, onCallback: OnCallback<String>) {
        if (fileName == null || TextUtils.isEmpty(fileName)) {
            onCallback.callback(null)
            return
        }
        if (fileName.startsWith("http")) {
            onCallback.callback(fileName)
            return
        }
        HttpRequest.send(
            HttpManager.request().getDynamicPath(fileName, OssUtils.dynamicBucketName),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(data: ResultBean<String>) {
                    if (data.isSuccess) {
                        onCallback.callback(AESUtil.decryptAES(data.data))
                    } else {
                        // A rejected request and a network failure both report null and show a
                        // long toast.
                        onCallback.callback(null)
                        ToastUtils.showLong(data.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    onCallback.callback(null)
                    ToastUtils.showLong(msg)
                }
            })
    }

    /**
     * type is the dbType chosen by showBuy; the fixed "1" argument is passed to the request as it
     * stands.
     */
    fun buyMusic(activity: Activity, id: String, payType: String, type: String) {
        //id,购买对象id
        //payType,支付方式，1，支付宝；2，微信
        HttpRequest.send(
            HttpManager.request().buyMusic(id, payType, "1", type),
            object : BaseObservableSubscriber<ResultBean<BaseBean<PayBean>>>(activity) {
                override fun onSuccess(data: ResultBean<BaseBean<PayBean>>) {
                    if (data.isSuccess) {
                        val payParams = data.data?.payParams
                        // A successful response without payParams starts no payment and shows
                        // nothing.
                        if (payParams != null) {
                            // The order is recorded in BaseActivity statics before paying so that
                            // result handling such as aliPayResult can close it; each later
                            // buyMusic overwrites these values.
                            BaseActivity.orderType = BaseActivity.ORDER_FAIL_TYPE_FF
                            BaseActivity.createOrderId = data.data?.id ?: ""
                            if (payType == "2") {//微信支付
                                PayUtils.toWechatPay(payParams)
                            } else if (payType == "1") {
                                PayUtils.toAliPay(activity, payParams.payParamsAlipay
                                    ?: "", object : OnCallback<String> {
                                    override fun callback(t: String?) {
                                        // A null result is turned into an empty string, which
                                        // aliPayResult then handles like any other result.
                                        aliPayResult(t ?: "")
                                    }
                                })
                            }
                        }
                    } else {
                        ToastUtils.showShort(data.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }

    //处理支付宝支付结果：未成功（不含9000）则关闭订单
    fun aliPayResult(info: String) {
        // Uses the order id and orderType recorded by the most recent buyMusic, so it acts on the
        // latest order only.
        if (!info.contains("9000")) {
            closeOrder(BaseActivity.createOrderId, BaseActivity.orderType)
        }
    }

    //type: 1，vip；2，CD；3，FF
    fun closeOrder(id: String, type: Int) {
        // Any type other than 1, 2 or 3 sends no request.
        when (type) {
            1 -> closeOrderVip(id)
            2 -> closeOrderCD(id)
            3 -> closeOrderFF(id)
        }
    }

    /**
     * Sends the close request for a VIP order; no further step depends on its outcome.
     */
    private fun closeOrderVip(id: String) {
        HttpRequest.send(HttpManager.request().closeOrderVIP(id),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(data: ResultBean<String>) {
                    if (data.isSuccess) {

                    } else {
                    }
                }

                override fun onFailed(msg: String?) {
                }
            })
    }

    /**
     * Sends the close request for a CD order; no further step depends on its outcome.
     */
    private fun closeOrderCD(id: String) {
        HttpRequest.send(HttpManager.request().closeOrderCD(id),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(data: ResultBean<String>) {
                    if (data.isSuccess) {

                    } else {
                    }
                }

                override fun onFailed(msg: String?) {
                }
            })
    }

    /**
     * Sends the close request for the order type that buyMusic records; no further step depends on
     * its outcome.
     */
    private fun closeOrderFF(id: String) {
        HttpRequest.send(HttpManager.request().closeOrderFF(id),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(data: ResultBean<String>) {
                    if (data.isSuccess) {

                    } else {
                    }
                }

                override fun onFailed(msg: String?) {
                }
            })
    }
}
