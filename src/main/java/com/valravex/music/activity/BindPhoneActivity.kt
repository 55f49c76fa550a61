/*
 * Lets a user who signed in through a third-party account link a phone number to that account. The
 * activity reads the account type and third-party IDs from its intent. It loads a country
 * dial-code list from a bundled JSON asset on a background thread, and the user can pick a code
 * from that list. Requesting a code first fetches a server timestamp, hashes it with the phone
 * into a secret, and then asks the server to send the SMS while a 60-second countdown locks the
 * button. Submitting fills paramMap and posts it; on success the token is stored, a push alias is
 * set, and the login screens are closed.
 */
package com.valravex.music.activity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.jpush.android.api.JPushInterface

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.bean.CountryBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.utils.FileUtil
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.MD5Utils
import com.norvino.baselib.utils.SharePreUser

import java.util.ArrayList
import java.util.HashMap

class BindPhoneActivity : BaseActivity(),IClickListener{

    /**
     * Third-party account type sent with both the SMS request and the bind request; stays "wechat"
     * when the intent carries none.
     */
    private var type = "wechat"
    private var thirdId =""
    private var unionId = ""

    /**
     * Picker labels, kept index-aligned with countryList because loadCountry fills both in the
     * same loop, so a picked row index selects the matching CountryBean.
     */
    private var areaList = ArrayList<String>()
    private var countryList = ArrayList<CountryBean>()
    /**
     * Request body for bindPhone; it is reused across submits, so each key is overwritten on the
     * next submit rather than cleared.
     */
    private val paramMap = HashMap<String, String>()
    /**
     * Selected dial code. loadCountry sets it to the first loaded country and the picker replaces
     * it; null is handled the same way as 86, so no code prefix is sent.
     */
    private var countryBean: CountryBean? = null


    override fun layoutID(): Int {
        return R.layout.activity_bind_phone
    }
    override fun initView() {
        isHindWin = true
        // Exposed through the companion so other screens can reach this activity; onDestroy clears
        // it.
        instance = this
        if(intent.extras!=null){
            type = intent.extras?.getString("type")?:"wechat"
            thirdId = intent.extras?.getString("thirdId")?:""
            unionId = intent.extras?.getString("unionId")?:""
        }
        FloatWindowManager.hide()
        findViewById<TextView>(R.id.btnCode).setOnClickListener(this)
        findViewById<Button>(R.id.btnLogin).setOnClickListener(this)
        findViewById<TextView>(R.id.tvArea).setOnClickListener(this)
    }

    override fun initData() {
        // Must exist before the code button is clicked, because onClickView starts it and the
        // request callbacks call onFinish on it.
        timeCount = TimeCount(60 * 1000, 1000)
        loadCountry()
    }

    private fun initLabel() {
        findViewById<TextView>(R.id.tvAgreement).text = AppUtils.getString(R.string.tips_login_agree)
        val string = " " + AppUtils.getString(R.string.tips_login_agree_2) + " "
        val spanAgreements = SpannableString(string)
        spanAgreements.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                findViewById<TextView>(R.id.tvAgreement).highlightColor = ContextCompat.getColor(this@BindPhoneActivity,R.color.transparent)
                val bundle = Bundle()
                bundle.putInt("type",0)
                startActivity(AgreementActivity::class.java,bundle)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.green)
            }
        }, 0, spanAgreements.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvAgreement).append(spanAgreements)
        findViewById<TextView>(R.id.tvAgreement).movementMethod = LinkMovementMethod.getInstance()
    }

    companion object {
        var instance: BindPhoneActivity? = null
    }

    lateinit var timeCount: TimeCount

    /**
     * Countdown that keeps the code button disabled while it runs; the request callbacks call
     * onFinish directly to re-enable the button early when sending fails.
     */
    inner class TimeCount(time: Long, interval: Long) : CountDownTimer(time, interval) {
        override fun onFinish() {
            findViewById<TextView>(R.id.btnCode).text = resources.getString(R.string.btn_get_valid_code)
            findViewById<TextView>(R.id.btnCode).isEnabled = true
            findViewById<TextView>(R.id.tvTime).visibility = View.INVISIBLE
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<TextView>(R.id.btnCode).isEnabled = false
            findViewById<TextView>(R.id.tvTime).visibility = View.VISIBLE
            // Shows whole seconds left, truncated: 59,400 ms displays as 59.
            findViewById<TextView>(R.id.tvTime).text = String.format("%s秒",millisUntilFinished / 1000)
        }
    }

    /**
     * First step of sending a code. The server returns a timestamp, which is joined with the phone
     * and a fixed suffix and MD5-hashed into the secret that getValidCode sends.
     */
    private fun getTimestamp(phone: String) {
        HttpRequest.send(HttpManager.request().getTimestamp(phone),
                object : BaseObservableSubscriber<ResultBean<String>>() {
                    override fun onSuccess(t: ResultBean<String>) {
                        if (t.isSuccess) {
                            val secret = MD5Utils.encode("${phone}${t.data}ddMusic")
                            getValidCode(phone, secret)
                        } else {
                            // Restores the code button and hides the timer so the user can retry.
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
     * Asks the server to send the SMS for this phone and account type; on success nothing changes
     * on screen and the countdown keeps running.
     */
    fun getValidCode(phone: String, secret: String) {
        HttpRequest.send(HttpManager.request().getValidCode(phone, secret,type),
                object : BaseObservableSubscriber<ResultBean<String>>(this@BindPhoneActivity) {
                    override fun onSuccess(t: ResultBean<String>) {
                        LogUtils.e("====验证码==")
                        if (!t.isSuccess) {
                            ToastUtils.showShort(t.msg)
                            timeCount.onFinish()
                        }
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                        timeCount.onFinish()
                    }
                })
    }

    private fun bindPhone(){
        // Added on every submit, alongside the fields that onClickView sets.
        paramMap.put("platform","0")
        HttpRequest.send(HttpManager.request().bindPhone(paramMap),
                object : BaseObservableSubscriber<ResultBean<UserBean>>(this@BindPhoneActivity) {
                    override fun onSuccess(t: ResultBean<UserBean>) {
                        if (t.isSuccess) {
                            // Push alias is the returned user id, or an empty string when the
                            // response has no user.
                            JPushInterface.setAlias(this@BindPhoneActivity, 1, t.data?.id?:"")
                            SharePreUser.saveString(Constance.TOKEN.v2,t.data?.token.toString())
                            setResult(RESULT_OK)
                            // With at most two activities on the stack the home screen may be
                            // absent, so it is started first if its instance is null; otherwise
                            // both screens simply finish and the screen beneath becomes visible.
                            if(ActivityManager.getActivityList().size<=2){
                                if(MainActivity.instance==null){
                                    startActivity(Intent(this@BindPhoneActivity,MainActivity::class.java))
                                }
                                LoginActivity.instance?.finish()
                                this@BindPhoneActivity.finish()
                            }else{
                                this@BindPhoneActivity.finish()
                                LoginActivity.instance?.finish()
                            }
                        } else {
                            ToastUtils.showShort(t.msg)
                        }
                    }
                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }

    override fun onClickView(v: View?) {
        when(v?.id){
            R.id.tvArea->{
                KeyboardUtils.hideSoftInput(this)
                // The callback maps the chosen row index into countryList, and the label then
                // shows the code, for example "+44".
                val pvOptions = OptionsPickerBuilder(this) { options1, _, _, _ ->
                    countryBean = countryList[options1]
                    findViewById<TextView>(R.id.tvArea).text = String.format("+%s",countryBean?.code)
                }.build<String>()
                pvOptions.setPicker(areaList, null, null)
                pvOptions.show()
            }
            R.id.btnCode->{
                KeyboardUtils.hideSoftInput(this)
                val phone = findViewById<EditText>(R.id.etInputNum).text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_username))
                    return
                }
                // Dial code 86 is cleared so the number is sent bare. Example: code 44 and phone
                // 7700 give "+447700", while code 86 or null sends "7700" alone.
                var code = countryBean?.code
                if(code=="86"){
                    code = ""
                }
                val fPhone = String.format("+%s%s",code?:"",phone)
                // Started before the request so the button is already locked while the request is
                // in flight.
                timeCount.start()
                if (!TextUtils.isEmpty(code)) {
                    getTimestamp(fPhone)
                } else {
                    getTimestamp(phone)
                }
            }
            R.id.btnLogin->{
                val phone = findViewById<EditText>(R.id.etInputNum).text.toString().trim()
                val code = findViewById<EditText>(R.id.etInputCode).text.toString().trim()
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_username))
                    return
                }
                var fCode = countryBean?.code
                if(fCode=="86"){
                    fCode = ""
                }
                // Applies the same code rules as the code button, so the account matches the
                // number the SMS was sent to.
                val fPhone = String.format("+%s%s",fCode?:"",phone)
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showShort(resources.getString(R.string.hint_login_code))
                    return
                }
                if(!TextUtils.isEmpty(fCode)){
                    paramMap.put("account",fPhone)
                }else{
                    paramMap.put("account",phone)
                }
                paramMap.put("msgCode",code)
                paramMap.put("type",type)
                paramMap.put("thirdId",thirdId)
                paramMap.put("unionId",unionId)
                bindPhone()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }
    /**
     * 加载国家区号列表
     */
    private fun loadCountry() {
        // Parsing runs off the main thread; until it finishes, areaList may be empty and
        // countryBean null.
        Thread {
            areaList.clear()
            countryList.clear()
            try {
                // 将json数据变成字符串
                val stringBuilder = FileUtil.readFile(resources.assets.open("country.json"))
                // 将string转化为gsonBean对象
                val countryBeanList = GsonUtils.GsonToList(stringBuilder, CountryBean::class.java)
                if (countryBeanList != null) {
                    for (cBean in countryBeanList) {
                        countryList.add(cBean)
                        val show = String.format("%s-%s", cBean.country, cBean.code)
                        areaList.add(show)
                    }
                }
                // Defaults the selection to the first entry of the asset list.
                if(countryList.isNotEmpty()){
                    countryBean = countryList[0]
                }
            } catch (e: Exception) {
                // A read or parse error leaves the lists partly filled or empty and keeps the
                // previous selection.
                e.printStackTrace()
            }
        }.start()
    }
}
