/*
 * Lets a user view and submit a singer identity verification form: name, sex, nation, ID card
 * number, ID card images, a contact with optional country code, and an SMS code. On start it fills
 * in localized hints, loads a country list from a bundled asset on an IO coroutine, and fetches
 * any saved record from the server; initInfo then fills the form and locks or unlocks fields by
 * audit state. Picker choices, returned images and typed fields all collect in the shared param
 * map, which submitSingerInfo sends as one request. The code button starts a 60-second countdown
 * and sends the contact to getTimestamp.
 */
package com.valravex.music.activity.personal

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultCallback

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.CountryBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.utils.FileUtil
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SingerAuthenticationActivity : BaseActivity(),IClickListener {

    private var countryBean: CountryBean? = null
    private var sexList: ArrayList<String> = ArrayList()
    private val param: HashMap<String, String> = HashMap()
    /**
     * Runs for 60 000 ms and ticks every 1 000 ms. It drives the label and enabled state of the
     * get-code button.
     */
    var timeCount = TimeCount(60 * 1000, 1000)
    private var areaList: ArrayList<String> = ArrayList()
    private var countryList: ArrayList<CountryBean> = ArrayList()
    /**
     * SupervisorJob keeps one failing child from cancelling the scope. onDestroy cancels it so the
     * asset read stops with the activity.
     */
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun layoutID(): Int {
        return R.layout.activity_singer_authentication
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true,findViewById<TitleView>(R.id.titleView))
        sexList = arrayListOf(
            resources.getString(R.string.tips_sex_man),
            resources.getString(R.string.tips_sex_women)
        )
        // The result is expected to carry an "img" extra of two comma-separated values. The first
        // becomes idCardEmblem and is shown in imgZm; the second becomes idCardPerson and is shown
        // in imgFm. A value with no comma changes nothing.
        initRegisterForResult(ActivityResultCallback {
            if (it != null && it.resultCode == RESULT_OK) {
               val img = it.data?.extras?.getString("img")
                if (img != null && img.contains(",")){
                    val images = img.split(",")
                    param["idCardEmblem"] = images[0]
                    param["idCardPerson"] = images[1]
                    ImageLoader.showImage(this,images[0],findViewById(R.id.imgZm))
                    ImageLoader.showImage(this,images[1],findViewById(R.id.imgFm))
                }
            }
        })

    }

    override fun initData() {
        // Each field gets its hint in one of two forms, picked by AppUtils.isZw(). The hint text
        // matters later, because the submit checks show a field's hint as the toast when that
        // field is empty.
        if (AppUtils.isZw()){
            findViewById<EditText>(R.id.etUserName).hint = "\u0f58\u0f72\u0f44\u0f0b\u0f60\u0f47\u0f74\u0f42\u0f0b\u0f62\u0f7c\u0f42\u0f66\u0f0d"
        }else{
            findViewById<EditText>(R.id.etUserName).hint =
                resources.getString(R.string.input_tip)+resources.getString(R.string.singer_authentication_name_tip)
        }
        if (AppUtils.isZw()){
            findViewById<TextView>(R.id.tvSex).hint = "\u0f55\u0f7c\u0f0b\u0f58\u0f7c\u0f0b\u0f60\u0f51\u0f7a\u0f58\u0f66\u0f0b\u0f62\u0f7c\u0f42\u0f66\u0f0d"
        }else{
            findViewById<TextView>(R.id.tvSex).hint =
                resources.getString(R.string.select_tip)+resources.getString(R.string.singer_user_sex_tip)
        }
        if (AppUtils.isZw()){
            findViewById<EditText>(R.id.editNation).hint = "\u0f58\u0f72\u0f0b\u0f62\u0f72\u0f42\u0f66\u0f0b\u0f53\u0f44\u0f0b\u0f60\u0f47\u0f74\u0f42\u0f0b\u0f62\u0f7c\u0f42\u0f66\u0f0d"
        }else{
            findViewById<EditText>(R.id.editNation).hint =
                resources.getString(R.string.input_tip)+resources.getString(R.string.singer_mingzhu_tip)
        }
        if (AppUtils.isZw()){
            findViewById<EditText>(R.id.editCardNo).hint = "\u0f50\u0f7c\u0f56\u0f0b\u0f51\u0f54\u0f44\u0f0b\u0f68\u0f44\u0f0b\u0f42\u0fb2\u0f44\u0f66\u0f0b\u0f53\u0f44\u0f0b\u0f60\u0f47\u0f74\u0f42\u0f0b\u0f62\u0f7c\u0f42\u0f66\u0f0d"
        }else{
            findViewById<EditText>(R.id.editCardNo).hint =
                resources.getString(R.string.input_tip)+resources.getString(R.string.singer_user_card_number)
        }
        if (AppUtils.isZw()){
            findViewById<EditText>(R.id.editContact).hint = "\u0f60\u0f56\u0fb2\u0f7a\u0f63\u0f0b\u0f63\u0f58\u0f0b\u0f53\u0f44\u0f0b\u0f60\u0f47\u0f74\u0f42\u0f0b\u0f62\u0f7c\u0f42\u0f66\u0f0d"
        }else{
            findViewById<EditText>(R.id.editContact).hint =
                resources.getString(R.string.input_tip)+resources.getString(R.string.singer_link_type)
        }
        if (AppUtils.isZw()){
            findViewById<EditText>(R.id.etInput).hint = "\u0f56\u0f64\u0f7a\u0f62\u0f0b\u0f42\u0fb2\u0f44\u0f66\u0f0b\u0f53\u0f44\u0f0b\u0f60\u0f47\u0f74\u0f42\u0f0b\u0f62\u0f7c\u0f42\u0f66\u0f0d"
        }else{
            findViewById<EditText>(R.id.etInput).hint =
                resources.getString(R.string.input_tip)+resources.getString(R.string.singer_msg_code_tip)
        }
        // The country load runs in the background and singerAuthInfo answers later, so the form
        // may be used before either has finished.
        loadCountry()
        singerAuthInfo()
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llSex).setOnClickListener(this)
        findViewById<TextView>(R.id.tvGetMsgCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvArea).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.updateUserId).setOnClickListener(this)
    }


    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.btnRightText -> {
                // All inputs are trimmed, so a field holding only spaces counts as empty in the
                // checks below.
                val userName = findViewById<EditText>(R.id.etUserName).text.toString().trim()
                val tvSex = findViewById<TextView>(R.id.tvSex).text.toString().trim()
                val nation = findViewById<EditText>(R.id.editNation).text.toString().trim()
                val cardNo = findViewById<EditText>(R.id.editCardNo).text.toString().trim()
                val contactInput = findViewById<EditText>(R.id.editContact).text.toString().trim()
                val msgCode = findViewById<EditText>(R.id.etInput).text.toString().trim()

                if (TextUtils.isEmpty(userName)){
                    ToastUtils.showShort(findViewById<EditText>(R.id.etUserName).hint.toString())
                    return
                }
                if (TextUtils.isEmpty(tvSex)){
                    ToastUtils.showShort(findViewById<TextView>(R.id.tvSex).hint.toString())
                    return
                }
                if (TextUtils.isEmpty(nation)){
                    ToastUtils.showShort(findViewById<EditText>(R.id.editNation).hint.toString())
                    return
                }
                if (TextUtils.isEmpty(cardNo)){
                    ToastUtils.showShort(findViewById<EditText>(R.id.editCardNo).hint.toString())
                    return
                }
                // The number is rejected only if all three RegexUtils checks fail. A value that
                // passes any one of the 15-digit, 18-digit or exact 18-digit checks goes on.
                if (!RegexUtils.isIDCard15(cardNo) && !RegexUtils.isIDCard18(cardNo) && !RegexUtils.isIDCard18Exact(cardNo)){
                    ToastUtils.showShort(resources.getString(R.string.tip_auth_fail))
                    return
                }
                if (TextUtils.isEmpty(contactInput)){
                    ToastUtils.showShort(findViewById<EditText>(R.id.editContact).hint.toString())
                    return
                }
                // Code "86", or no country chosen, gives an empty area code. For example, country
                // code "44" with input "7700900" gives contactEmail "+447700900". With code "86"
                // it would give "+7700900", but that string is then not used.
                val areaCode = if (countryBean != null && countryBean?.code != "86"){
                    countryBean?.code
                }else ""
                val contactEmail = String.format("+%s%s",areaCode,contactInput)

                if (TextUtils.isEmpty(msgCode)){
                    ToastUtils.showShort(findViewById<EditText>(R.id.etInput).hint.toString())
                    return
                }
                // An empty area code means the raw input is stored, so "86" numbers are sent
                // without a prefix.
                if (!TextUtils.isEmpty(areaCode)){
                    param["contact"] = contactEmail
                }else{
                    param["contact"] = contactInput
                }

                // These keys join the idCardEmblem and idCardPerson entries, which are already in
                // param from initInfo or from the image result.
                param["name"] = userName
                param["sex"] = AppUtils.sex(tvSex)
                param["nation"] = nation
                param["idCardNo"] = cardNo
                param["msgCode"] = msgCode
                submitSingerInfo()
            }
            R.id.llSex -> {
                KeyboardUtils.hideSoftInput(this)
                // options1 is the index chosen from sexList, so 0 writes the first sex string into
                // tvSex. AppUtils.sex converts that display text again at submit time.
                val options = OptionsPickerBuilder(this) { options1, _, _, _ ->
                    findViewById<TextView>(R.id.tvSex).text = sexList[options1]
                }
                    .build<Any>()
                options.setPicker(sexList as MutableList<Any>?, null, null)
                options.show()
            }
            R.id.tvArea -> {
                KeyboardUtils.hideSoftInput(this)
                // areaList and countryList are filled together in the same order by loadCountry,
                // so options1 picks the matching CountryBean. The label shows only "+code".
                val options = OptionsPickerBuilder(this) { options1, _, _, _ ->
                    countryBean = countryList[options1]
                    findViewById<TextView>(R.id.tvArea).text = String.format("+%s",countryBean?.code)
                }.build<Any>()
                options.setPicker(areaList as MutableList<Any>?,null, null)
                options.show()
            }
            R.id.tvGetMsgCode -> {
                KeyboardUtils.hideSoftInput(this)
                val phone = findViewById<EditText>(R.id.editContact).text.toString().trim()
                // This is the same rule as on submit: no prefix for "86" or no country, otherwise
                // "+code" plus the phone.
                val areaCode = if (countryBean != null && countryBean?.code != "86"){
                    countryBean?.code
                }else ""
                val contactEmail = String.format("+%s%s",areaCode,phone)
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.showShort(resources.getString(R.string.input_tip)+resources.getString(R.string.singer_link_type))
                    return
                }
                // The countdown starts as soon as the request is sent, not when a reply comes
                // back, so the button stays disabled for 60 s either way.
                timeCount.start()
                if (!TextUtils.isEmpty(areaCode)){
                    getTimestamp(contactEmail)
                }else{
                    getTimestamp(phone)
                }
            }
            // Passes the current image values, which may be empty strings or null, as card1 and
            // card2 so the next screen can show them.
            R.id.updateUserId -> {
                val bundle = Bundle()
                bundle.putString("card1",param["idCardEmblem"])
                bundle.putString("card2",param["idCardPerson"])
                startActivityToResult(UserIdentityActivity::class.java, bundle)
            }
        }
    }

    /**
     * Sends the contact string to the timestamp endpoint. The subscriber also gets the same
     * contact and this activity, which lets it call back into getValidCode.
     */
    private fun getTimestamp(contactEmail: String) {
        HttpRequest.send(
            HttpManager.request().getTimestamp(contactEmail),SingerAuthenticationTimestampSubscriber(contactEmail,this)
        )
    }

    /**
     * Inner class, so it reaches the activity's views directly. onTick disables the button and
     * onFinish enables it again with its original text.
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {// 计时完毕时触发
            findViewById<TextView>(R.id.tvGetMsgCode).text = resources.getString(R.string.btn_get_valid_code)
            findViewById<TextView>(R.id.tvGetMsgCode).isEnabled = true
        }

        /**
         * The label shows whole seconds left, rounded down: 59 600 ms shows "59s" and 999 ms shows
         * "0s".
         */
        override fun onTick(millisUntilFinished: Long) {// 计时过程显示
            findViewById<TextView>(R.id.tvGetMsgCode).isEnabled = false
            findViewById<TextView>(R.id.tvGetMsgCode).text = (millisUntilFinished / 1000).toString() + "s"
        }
    }

    /**
     * Internal rather than private so the timestamp subscriber in this package can call it. It
     * passes null as the third argument of the request.
     */
    internal fun getValidCode(phone: String , secret: String) {
        HttpRequest.send(
            HttpManager.request().getValidCode(phone,secret,null), SingerAuthenticationValidCodeSubscriber(this)
        )
    }

    /**
     * Sends the whole param map. The response is handled by SingerAuthenticationSubmitSubscriber
     * with this activity.
     */
    private fun submitSingerInfo() {
        HttpRequest.send(
            HttpManager.request().submitSingerInfo(param), SingerAuthenticationSubmitSubscriber(this)
        )
    }

    /**
     * The form is filled only when the call succeeds and returns data. A failure flag or a
     * transport error shows a toast and leaves the form as it is.
     */
    private fun singerAuthInfo() {
        HttpRequest.send(
            HttpManager.request().singerAuthInfo(), object : BaseObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(result: ResultBean<UserBean>) {
                    if (result.isSuccess) {
                        result.data?.let {
                            initInfo(it)
                        }
                    } else {
                        ToastUtils.showShort(result.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            }
        )
    }

    /**
     * Copies the saved fields into the form and restores both image values into param, so a later
     * submit resends them even if no new images are picked. The audit state then decides what can
     * be edited and which status is shown.
     */
    private fun initInfo(data: UserBean?) {
        findViewById<EditText>(R.id.etUserName).setText(data?.name)
        findViewById<TextView>(R.id.tvSex).text = AppUtils.sexStr(data?.sex)
        findViewById<EditText>(R.id.editNation).setText(data?.nation)
        findViewById<EditText>(R.id.editCardNo).setText(data?.idCardNo)
        findViewById<EditText>(R.id.editContact).setText(data?.contact)
        // equals(0) on a boxed Int compares the value. A null state gives null here, which lands
        // in the else branch and shows the submit button.
        val flag = data?.auditState?.equals(0)
        if (flag == true){
            findViewById<TitleView>(R.id.titleView).btnRightText.visibility = View.GONE
        }else{
            findViewById<TitleView>(R.id.titleView).btnRightText.visibility = View.VISIBLE
        }
        // These image views are filled in the opposite pairing from the activity-result callback.
        ImageLoader.showImage(this,data?.idCardPerson,findViewById(R.id.imgZm))
        ImageLoader.showImage(this,data?.idCardEmblem,findViewById(R.id.imgFm))

        // Missing images become empty strings rather than absent keys, so param always holds both
        // image keys after this.
        val idCardEmblem = data?.idCardEmblem ?: ""
        param["idCardEmblem"] = idCardEmblem
        val idCardPerson = data?.idCardPerson ?: ""
        param["idCardPerson"] = idCardPerson
        // In states 0 and 1 the identity fields, the sex picker and image upload are disabled, and
        // the contact row and area code are hidden. State 2 shows the contact row and reason and
        // keeps fields editable. Any other value, null included, hides the status block.
        when(data?.auditState){
            0 ->{
                findViewById<TitleView>(R.id.titleView).btnRightText.visibility = View.GONE
                findViewById<LinearLayout>(R.id.linContact).visibility = View.GONE
                findViewById<EditText>(R.id.editContact).isEnabled = false

                findViewById<LinearLayout>(R.id.linAuth).visibility = View.VISIBLE
                findViewById<EditText>(R.id.etUserName).isEnabled = false
                findViewById<LinearLayout>(R.id.llSex).isEnabled = false
                findViewById<EditText>(R.id.editNation).isEnabled = false
                findViewById<EditText>(R.id.editCardNo).isEnabled = false
                findViewById<LinearLayout>(R.id.updateUserId).isEnabled = false

                findViewById<TextView>(R.id.tvStatus).text = resources.getString(R.string.tips_verifying)
                findViewById<TextView>(R.id.tvStatus).text = resources.getString(R.string.tips_verifying)
                findViewById<TextView>(R.id.tvReason).visibility = View.GONE
                ImageLoader.showImage(
                    this, R.drawable.icon_shz,
                    findViewById(R.id.imgStatus)
                )

                findViewById<TextView>(R.id.tvArea).visibility = View.GONE


            }
            1 ->{
                // This hides the button again after the flag check above showed it for state 1.
                findViewById<TitleView>(R.id.titleView).btnRightText.visibility = View.GONE
                findViewById<LinearLayout>(R.id.linContact).visibility = View.GONE
                findViewById<EditText>(R.id.editContact).isEnabled = false
                findViewById<EditText>(R.id.etUserName).isEnabled = false
                findViewById<LinearLayout>(R.id.llSex).isEnabled = false
                findViewById<EditText>(R.id.editNation).isEnabled = false
                findViewById<EditText>(R.id.editCardNo).isEnabled = false
                findViewById<LinearLayout>(R.id.updateUserId).isEnabled = false

                findViewById<LinearLayout>(R.id.linAuth).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvStatus).text = resources.getString(R.string.tips_verify_success)
                findViewById<TextView>(R.id.tvReason).visibility = View.GONE
                ImageLoader.showImage(
                    this, R.drawable.icon_shcg,
                    findViewById(R.id.imgStatus)
                )
                findViewById<TextView>(R.id.tvArea).visibility = View.GONE
            }
            2 ->{
                findViewById<LinearLayout>(R.id.linContact).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linAuth).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvReason).visibility = View.VISIBLE
                findViewById<EditText>(R.id.editContact).isEnabled = true
                findViewById<TextView>(R.id.tvStatus).text = resources.getString(R.string.tips_verify_failed)
                ImageLoader.showImage(
                    this, R.drawable.icon_shsb,
                    findViewById(R.id.imgStatus)
                )
                findViewById<TextView>(R.id.tvReason).text = data?.auditReason
            }
            else ->{
                // No status is shown, and the field enabled and visibility states are left as the
                // layout set them.
                findViewById<LinearLayout>(R.id.linAuth).visibility =View.GONE
            }
        }
    }

    /**
     * Parses assets/country.json into CountryBean items. It builds labels such as "China-86" into
     * areaList and keeps the beans in countryList at the same index.
     */
    private fun loadCountry() {
        ioScope.launch(Dispatchers.IO) {
            areaList.clear()
            countryList.clear()
            try {
                GsonUtils.GsonToList(
                    FileUtil.readFile(resources.assets.open("country.json")),
                    CountryBean::class.java
                )?.let {
                    for (coun in it) {
                        countryList.add(coun)
                        val country = String.format("%s-%s",coun.country,coun.code)
                        areaList.add(country)
                    }
                }
                // The first country becomes the default. If its code is not "86", that prefix
                // applies even before the user opens the area picker.
                if (!countryList.isEmpty()) countryBean = countryList[0]
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        ioScope.cancel()
    }

}
