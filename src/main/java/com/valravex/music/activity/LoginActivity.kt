/*
 * Drives a sign-in screen that offers phone-and-code login, two third-party sign-ins through a
 * shared helper, and an identity-authentication sign-in, all gated on an agreement checkbox. Taps
 * arrive in onClickView, which validates input and either fills paramMap for login or builds a
 * fresh map for loginThird. Requesting a code is a two-step chain: getTimestamp fetches a server
 * value, hashes it with the phone and a fixed suffix, and then calls getValidCode. initData loads
 * the country list on a background thread; that list feeds the area picker and countryBean, which
 * decides whether the number gets an international prefix.
 */
package com.valravex.music.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import cn.wh.auth.WAuthService
import cn.wh.auth.bean.AuthData
import cn.wh.auth.bean.WParams

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.bean.CountryBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.utils.FileUtil
import com.valravex.music.utils.SerialNumberGenerator
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.MD5Utils
import com.norvino.baselib.utils.SharePreUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Implements IClickListener so every view registered in initView routes its taps to onClickView.
 */
class LoginActivity : BaseActivity(), IClickListener {

    /**
     * Selected country, null until loadCountry finishes or the picker is used. A code other than
     * "86" makes the phone number go out as "+", that code and the digits.
     */
    private var countryBean: CountryBean? = null
    /**
     * Picker labels in the form "country-code", index-aligned with countryList so the picker's
     * options1 selects the matching bean.
     */
    private val areaList = ArrayList<String>()
    /**
     * Created in initData; onClickView and the request callbacks use it, so it must not be touched
     * before initData runs.
     */
    lateinit var timeCount: TimeCount
    private val countryList = ArrayList<CountryBean>()
    /**
     * Request body for login, shared by phone login and identity login, each of which clears it
     * before filling; login then adds platform "0".
     */
    private val paramMap = HashMap<String, String>()

    override fun layoutID(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        isHindWin = true
        // Publishes this screen through the companion instance, which onDestroy resets to null.
        instance = this
        initLabel()
        findViewById<TextView>(R.id.btnCode).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnQQlogin).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnWxlogin).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnWxlogin1).setOnClickListener(this)
        findViewById<TextView>(R.id.tvArea).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btnAgree).setOnClickListener(this)
    }

    override fun initData() {
        FloatWindowManager.hide()
        // 60000 ms total with 1000 ms ticks; each tick shows whole seconds left, so 59999 ms reads
        // 59秒.
        timeCount = TimeCount(60000, 1000)
        loadCountry()
    }

    /**
     * Builds the agreement line from the base string, a clickable link opening AgreementActivity
     * with type 0, a joining string, and a second link with type 3.
     */
    private fun initLabel() {
        findViewById<TextView>(R.id.tvAgreement).text =
            AppUtils.getString(R.string.tips_login_agree)
        val protocol2 = SpannableString(" " + AppUtils.getString(R.string.tips_login_agree_2) + " ")
        protocol2.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                // A transparent highlight stops the TextView from painting a coloured block behind
                // the pressed link.
                findViewById<TextView>(R.id.tvAgreement).highlightColor =
                    ContextCompat.getColor(this@LoginActivity, R.color.transparent)
                val bundle1 = Bundle()
                bundle1.putInt("type", 0)
                startActivity(AgreementActivity::class.java, bundle1)
            }

            // Draws the link green with no underline instead of the default link style.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.green)
            }
        }, 0, protocol2.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvAgreement).append(protocol2)
        findViewById<TextView>(R.id.tvAgreement).append(resources.getString(R.string.tips_login_agree_5))
        val protocol4 = SpannableString(" " + resources.getString(R.string.tips_login_agree_4) + " ")
        protocol4.setSpan(object : ClickableSpan() {
            override fun onClick(p0: View) {
                findViewById<TextView>(R.id.tvAgreement).highlightColor =
                    ContextCompat.getColor(this@LoginActivity, R.color.transparent)
                val bundle1 = Bundle()
                bundle1.putInt("type", 3)
                startActivity(AgreementActivity::class.java, bundle1)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.green)
            }
        }, 0, protocol4.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvAgreement).append(protocol4)
        // Without LinkMovementMethod the ClickableSpans would render but ignore taps.
        findViewById<TextView>(R.id.tvAgreement).movementMethod =
            LinkMovementMethod.getInstance()

    }

    /**
     * First step of requesting a code. On success the returned data is hashed as MD5(phone + data
     * + "ddMusic") and passed to getValidCode. On a failed result or a transport error, the
     * countdown's finish handler runs to restore the button, and a toast shows the message.
     */
    private fun getTimestamp(phone: String) {
        HttpRequest.send(
            HttpManager.request().getTimestamp(phone),
            object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        LogUtils.e("====okhttp-------")
                        val secret = MD5Utils.encode(phone + t.data + "ddMusic")
                        getValidCode(phone, secret)
                    } else {
                        timeCount.onFinish()
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    timeCount.onFinish()
                }
            })
    }

    /**
     * Second step of the code request; the reply is handled by ValidCodeSubscriber, which is given
     * this activity.
     */
    internal fun getValidCode(phone: String, secret: String) {
        HttpRequest.send(
            HttpManager.request().getValidCode(phone, secret, "123"),
            ValidCodeSubscriber(this)
        )
    }

    /**
     * Sends paramMap as onClickView prepared it; callers must clear and fill it before calling.
     */
    private fun login() {
        paramMap["platform"] = "0"
        HttpRequest.send(
            HttpManager.request().login(paramMap),
            LoginSubscriber(this)
        )
    }

    /**
     * Uses the same login endpoint as login, but with a caller-built map that has no platform
     * entry, and hands that map to its subscriber as well.
     */
    private fun loginThird(param: Map<String, String>) {
        HttpRequest.send(
            HttpManager.request().login(param),
            ThirdLoginSubscriber(this, param)
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    /**
     * Consumes the back key. If the stored isFirst flag is "1", the WeChat API, the push service
     * and its auto-wakeup setting are initialised first. When this is the only tracked activity,
     * MainActivity is started before finishing, so closing the login screen still leaves a screen
     * open.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (TextUtils.equals(SharePreUtils.getString("isFirst", "0"), "1")) {
                MyApp.api = WXAPIFactory.createWXAPI(this, null)
                MyApp.api?.registerApp("YOUR_WX_APP_ID")
                JPushInterface.init(this)
                JCollectionAuth.enableAutoWakeup(this, false)
            }
            if (ActivityManager.getActivityList().size <= 1) {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Controls the code button: each tick disables it and shows the seconds left, and onFinish
     * restores its label, re-enables it and hides the counter. getTimestamp also calls onFinish
     * directly when a request fails.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            findViewById<TextView>(R.id.btnCode).text =
                AppUtils.getString(R.string.btn_get_valid_code)
            findViewById<TextView>(R.id.btnCode).isEnabled = true
            findViewById<TextView>(R.id.tvTime).visibility = View.GONE
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.btnCode).isEnabled = false
            findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
            // Integer division truncates, so 45300 ms shows 45秒.
            findViewById<TextView>(R.id.tvTime).text = (millisUntilFinished / 1000).toString() + "秒"
        }
    }


    /**
     * 加载国家数据
     */
    private fun loadCountry() {
        // Parses assets/country.json off the main thread. Until that finishes, countryBean stays
        // null, so a phone request made early is sent without a prefix. A read or parse error is
        // only printed; it happens before anything is added, so both lists stay empty.
        Thread {
            areaList.clear()
            countryList.clear()
            try {
                val json = FileUtil.readFile(resources.assets.open("country.json"))
                val countries = GsonUtils.GsonToList(json, CountryBean::class.java)
                countries?.let {
                    for (p in countries) {
                        countryList.add(p)
                        // For example, country "France" with code "33" becomes "France-33".
                        areaList.add(String.format("%s-%s", p.country, p.code))
                    }
                }
                if (!countryList.isEmpty()) {
                    // Defaults to the first entry, so the initial prefix rule depends on which
                    // country the file lists first.
                    countryBean = countryList[0]
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            // Tapping anywhere in the row toggles the checkbox, not only the box itself.
            R.id.btnAgree -> {
                if (findViewById<CheckBox>(R.id.cbStatus) != null) {
                    findViewById<CheckBox>(R.id.cbStatus).isChecked = !findViewById<CheckBox>(R.id.cbStatus).isChecked
                }
            }
            R.id.btnCode -> {
                KeyboardUtils.hideSoftInput(this)
                // Every login path repeats this agreement gate; if the layout has no checkbox, the
                // check is skipped.
                if (findViewById<CheckBox>(R.id.cbStatus) != null && !findViewById<CheckBox>(R.id.cbStatus).isChecked) {
                    ToastUtils.showShort("请先阅读用户协议和隐私政策")
                    return
                }
                val phone = findViewById<EditText>(R.id.etInputNum).text.toString().trim()
                // area is empty when no country is selected or the code is "86", and then the bare
                // phone is sent. Otherwise phoneFull is used; for example, code "1" and phone
                // 5551234 give "+15551234".
                val area = if (countryBean != null && countryBean!!.code != "86") {
                    countryBean!!.code
                } else {
                    ""
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_username))
                    return
                }
                val phoneFull = String.format("+%s%s", area ?: "", phone)
                // The countdown starts before the request is sent; a failure ends it early through
                // onFinish.
                timeCount.start()
                if (!TextUtils.isEmpty(area)) {
                    getTimestamp(phoneFull)
                } else {
                    getTimestamp(phone)
                }
            }

            R.id.btnLogin -> {
                if (findViewById<CheckBox>(R.id.cbStatus) != null && !findViewById<CheckBox>(R.id.cbStatus).isChecked) {
                    ToastUtils.showShort("请先阅读用户协议和隐私政策")
                    return
                }
                KeyboardUtils.hideSoftInput(this)
                val phone = findViewById<EditText>(R.id.etInputNum).text.toString().trim()
                val area = if (countryBean != null && countryBean!!.code != "86") {
                    countryBean!!.code
                } else {
                    ""
                }
                val validCode = findViewById<EditText>(R.id.etInputCode).text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_username))
                    return
                }
                val phoneFull = String.format("+%s%s", area ?: "", phone)
                // The phone is checked before the code, so when both are empty only the phone hint
                // is shown.
                if (TextUtils.isEmpty(validCode)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_code))
                    return
                }
                // Cleared so that keys left over from an identity login do not go into this
                // request.
                paramMap.clear()
                if (!TextUtils.isEmpty(area)) {
                    paramMap["account"] = phoneFull
                } else {
                    paramMap["account"] = phone
                }
                paramMap["msgCode"] = validCode
                paramMap["type"] = "phone"
                login()
            }

            R.id.btnQQlogin -> {
                if (findViewById<CheckBox>(R.id.cbStatus) != null && !findViewById<CheckBox>(R.id.cbStatus).isChecked) {
                    ToastUtils.showShort("请先阅读用户协议和隐私政策")
                    return
                }
                com.norvino.baselib.utils.AppUtils.loginThree(this, 1, object : OnCallback<String> {
                    override fun callback(t: String?) {
                        LogUtils.e("===授权成功资料==" + t)
                        val paramMap = HashMap<String, String>()
                        paramMap["type"] = "qq"
                        // The helper's result is read as "unionId,thirdId"; without a comma only
                        // type is sent. A null result throws at this point.
                        if (t!!.contains(",")) {
                            paramMap["thirdId"] = t.split(",")[1]
                            paramMap["unionId"] = t.split(",")[0]
                        }
                        loginThird(paramMap)
                    }

                })
            }

            R.id.btnWxlogin -> {
                if (findViewById<CheckBox>(R.id.cbStatus) != null && !findViewById<CheckBox>(R.id.cbStatus).isChecked) {
                    ToastUtils.showShort("请先阅读用户协议和隐私政策")
                    return
                }
                com.norvino.baselib.utils.AppUtils.loginThree(this, 2, object :OnCallback<String>{
                    override fun callback(t: String?) {
                        LogUtils.e("===授权成功资料==" + t)
                        val paramMap = HashMap<String, String>()
                        paramMap["type"] = "wechat"
                        // Same split as the other third-party branch, differing only in the type
                        // value.
                        if (t!!.contains(",")) {
                            paramMap["thirdId"] = t.split(",")[1]
                            paramMap["unionId"] = t.split(",")[0]
                        }
                        loginThird(paramMap)
                    }

                })
            }

            R.id.tvArea -> {
                KeyboardUtils.hideSoftInput(this)
                val pickerView = OptionsPickerBuilder(this@LoginActivity
                ) { options1, options2, _, _ ->
                    countryBean = countryList[options1]
                    findViewById<TextView>(R.id.tvArea).text = String.format(
                        "+%s", countryBean?.code
                    )
                }.build<String>()
                pickerView.setPicker(areaList, null, null)
                pickerView.show()
            }

            R.id.btnWxlogin1 -> {
                if (findViewById<CheckBox>(R.id.cbStatus) != null && !findViewById<CheckBox>(R.id.cbStatus).isChecked) {
                    ToastUtils.showShort("请先阅读用户协议和隐私政策")
                    return
                }
                // The same bizSeq goes to the auth service and into the login map.
                val bizSeq = SerialNumberGenerator.generate32BitSerial(this)
                val wParams = WParams("00000426", "0001", bizSeq, 0)
                //拉取身份认证
                val wAuthService = WAuthService(this, wParams)
                wAuthService.getAuthResult { result ->
                    val resultCode: String = result.getResultCode()
                    val resultDesc: String = result.getResultDesc()
                    val resultData: AuthData = result.getResultData()
                    ToastUtils.showShort(resultDesc)
                    // Only this result code goes on to login; any other result just shows its
                    // description as a toast.
                    if ("C0000000" == resultCode) {
                        val idCardAuthData: String = resultData.getIdCardAuthData()
                        val certPwdData: String = resultData.getCertPwdData()
                        val extrasData: String = resultData.getExtrasData()
                        // Reuses the shared paramMap, so it is cleared first to drop any
                        // phone-login fields.
                        paramMap.clear()
                        paramMap["type"] = "country"
                        paramMap["idCardAuthData"] = idCardAuthData
                        paramMap["bizSeq"] = bizSeq
                        login()
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to onCallBack after the default handling.
        onCallBack(requestCode, resultCode, data)

    }

    companion object {
        /**
         * Set in initView and cleared in onDestroy.
         */
        var instance: LoginActivity? = null
    }


}
