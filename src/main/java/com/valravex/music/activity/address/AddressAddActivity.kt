/*
 * Collects a recipient name, phone, SMS code, region and detailed address, then pays for a record
 * order. Tapping tvGetCode starts a 60-second countdown, fetches a server timestamp, hashes the
 * phone, timestamp and a constant suffix with MD5, and requests the code; a rejected or failed
 * request ends the countdown early. Saving validates the fields, fills paramMap and opens the
 * payment popup. The method picked there sends buyRecord and hands off to WeChat or Alipay. An
 * "action_update_experience" event on EventBus opens the album detail for the same id and closes
 * this page.
 */
package com.valravex.music.activity.address

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.KeyboardUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PayBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupPayMent
import com.valravex.music.utils.PayUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.picker.PickerUtils
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.MD5Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddressAddActivity : BaseActivity(), IClickListener {
    private var popupPayMent: PopupPayMent? = null
    /**
     * Filled by the save branch of onClickView and read by buyRecord, which adds payWay at pay
     * time. Entries persist between attempts, so a later save overwrites each key.
     */
    private val paramMap: HashMap<String, String> = HashMap()
    /**
     * Work id from the intent extras, or "" when absent. It is sent as paramMap["id"] and
     * forwarded to AlbumDetailActivity in onMetaChangedEvent.
     */
    private var id: String = ""

    override fun layoutID(): Int {
        return R.layout.activity_address_add
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, true, findViewById<TitleView>(R.id.titleView))
        // EventBus throws if the same subscriber registers twice, so registration only happens
        // when it is not yet registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val bundle = intent.extras
        id = bundle?.getString("id") ?: ""
        // Must run before any tvGetCode click, because timeCount is lateinit. The timer runs 60000
        // ms in total, with one tick per 1000 ms.
        timeCount = TimeCount(60000, 1000)
    }

    override fun initData() {
        popupPayMent = PopupPayMent(this)
        // Popup index 0 maps to payWay "2" and index 1 to "1". Any other index only dismisses the
        // popup.
        popupPayMent?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (null != popupPayMent) {
                    popupPayMent?.dismiss()
                }
                when (t) {
                    0 -> buyRecord("2")//微信支付
                    1 -> buyRecord("1")//支付宝支付
                }
            }
        }

        val inputTip = resources.getString(R.string.input_tip)
        val tip = resources.getString(R.string.singer_msg_code_tip)
        findViewById<EditText>(R.id.editCode).hint = "$inputTip$tip"

        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this)
        findViewById<TextView>(R.id.tvCity).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGetCode).setOnClickListener(this)
    }

    private fun getTimestamp(phone: String) {
        HttpRequest.send(HttpManager.request().getTimestamp(phone), object : BaseObservableSubscriber<ResultBean<String>>(this@AddressAddActivity) {
            //成功响应
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) {
                    val data = t.data
                    // The MD5 of phone, server timestamp and suffix, concatenated in that order,
                    // becomes the secret for the code request.
                    val secret = MD5Utils.encode(phone + data + "ddMusic")
                    getValidCode(phone, secret)
                } else {
                    // Calling onFinish directly cancels the countdown and re-enables tvGetCode, so
                    // the user can retry at once.
                    timeCount.onFinish()
                    ToastUtils.showShort(t.msg)
                }
            }

            //请求失败响应
            override fun onFailed(t: String?) {
                timeCount.onFinish()
            }

        })
    }

    internal fun getValidCode(phone: String, secret: String) {
        // Unlike the other requests here, this subscriber is built without the activity, and the
        // third argument is an empty string.
        HttpRequest.send(HttpManager.request().getValidCode(phone, secret, ""), object : BaseObservableSubscriber<ResultBean<String>>() {
            //成功响应
            override fun onSuccess(t: ResultBean<String>) {
                if (!t.isSuccess) {
                    ToastUtils.showShort(t.msg)
                    timeCount.onFinish()
                }
            }

            //请求失败响应
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
                timeCount.onFinish()
            }

        })
    }

    /**
     * payType is "2" or "1" and is stored under payWay alongside the contact fields already in
     * paramMap.
     */
    private fun buyRecord(payType: String) {
        paramMap["payWay"] = payType
        HttpRequest.send(HttpManager.request().buyRecord(paramMap), object : BaseObservableSubscriber<ResultBean<BaseBean<PayBean>>>(this@AddressAddActivity) {
            //成功响应
            override fun onSuccess(t: ResultBean<BaseBean<PayBean>>) {
                if (t.isSuccess) {
                    if (null != t.data) {
                        if (null != t.data?.payParams) {
                            // The order type and order id go into BaseActivity's static fields
                            // before the payment SDK starts. If data or payParams is null, nothing
                            // happens and no toast is shown.
                            BaseActivity.orderType = BaseActivity.ORDER_FAIL_TYPE_CD
                            BaseActivity.createOrderId = t.data?.id ?: ""
                            when (payType) {
                                "2" -> PayUtils.toWechatPay(t.data?.payParams!!)
                                "1" -> PayUtils.toAliPay(this@AddressAddActivity, t.data?.payParams?.payParamsAlipay ?: "")
                            }
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            //请求失败响应
            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }

        })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.btnRightText -> {
                KeyboardUtils.hideSoftInput(this@AddressAddActivity)
                val receivingName = findViewById<EditText>(R.id.editName).text.toString().trim()
                val phone = findViewById<EditText>(R.id.editPhone).text.toString().trim()
                val validCode = findViewById<EditText>(R.id.editCode).text.toString().trim()
                val address = findViewById<TextView>(R.id.tvCity).text.toString().trim()
                val detailAddress = findViewById<EditText>(R.id.editDetailAddress).text.toString().trim()
                // Fields are checked in order (name, phone, code, region, detail), and the first
                // empty one shows its hint and returns. Because of this, paramMap is only written
                // once every field is present.
                if (TextUtils.isEmpty(receivingName)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_receiving_username))
                    return
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_phone))
                    return
                } else if (TextUtils.isEmpty(validCode)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_code))
                    return
                } else if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_choose) + resources.getString(R.string.tips_address_where))
                    return
                } else if (TextUtils.isEmpty(detailAddress)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_detail_address))
                    return
                }
                paramMap["contactAddress"] = detailAddress//详细地址
                paramMap["contactArea"] = address//所在地区
                paramMap["contactName"] = receivingName//收货人
                paramMap["contactPhone"] = phone//手机号码
                paramMap["id"] = id//作品ID
                paramMap["msgCode"] = validCode//验证码
                paramMap["sysType"] = "1"//系统类型
                // The popup opens only when it is not already showing. No request is sent until a
                // payment method is chosen.
                if (!popupPayMent?.isShowing!!) {
                    popupPayMent?.showPopupWindow()//支付弹窗
                }
            }
            R.id.tvCity -> {
                KeyboardUtils.hideSoftInput(this@AddressAddActivity)
                // The chosen region string is written straight into tvCity. That text is later
                // read back as contactArea.
                PickerUtils.getInstance(this@AddressAddActivity)
                    .showCityPickerView(object : PickerUtils.OnSelectListener {

                        override fun onSelect(select: String) {
                            findViewById<TextView>(R.id.tvCity).text = select
                        }

                    })
            }
            R.id.tvGetCode -> {//获取验证码
                KeyboardUtils.hideSoftInput(this@AddressAddActivity)
                val phone = findViewById<EditText>(R.id.editPhone).text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_username))
                    return
                }
                // The timer starts before the request, so the button is disabled immediately.
                // Failures in getTimestamp or getValidCode call onFinish to undo this.
                timeCount.start()
                getTimestamp(phone)
            }
        }
    }

    /**
     * Assigned in initView; reading it earlier throws.
     */
    lateinit var timeCount: TimeCount

    /**
     * Declared inner so it can reach the activity's findViewById and resources.
     */
    inner class TimeCount// 参数依次为总时长,和计时的时间间隔
        (millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {// 计时完毕时触发
            // cancel() stops further ticks when onFinish is invoked manually in mid-countdown, not
            // only when the time runs out.
            cancel()
            findViewById<TextView>(R.id.tvGetCode).text = resources.getString(R.string.btn_get_valid_code)
            findViewById<TextView>(R.id.tvGetCode).isEnabled = true
            findViewById<TextView>(R.id.tvGetCode).visibility = View.VISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {// 计时过程中显示
            findViewById<TextView>(R.id.tvGetCode).isEnabled = false
            // Integer division drops the remainder; for example, 45300 ms left shows "45秒".
            findViewById<TextView>(R.id.tvGetCode).text = String.format("%s秒", millisUntilFinished / 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView, so the destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 收到 action_update_experience 后打开专辑详情并关闭当前页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMetaChangedEvent(event: String) {
        // Every String posted to EventBus reaches this method, and all other values are ignored.
        if (event == "action_update_experience") {
            val bundle = Bundle()
            bundle.putString("id", id)
            startActivity(AlbumDetailActivity::class.java, bundle)
            finish()
        }
    }
}
