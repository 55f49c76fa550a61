/*
 * Turns youth mode on or off, keeping its on/off state in the SPUtils boolean "youth". When the
 * view is built, that flag sets the status text, button label and grid image, and the agreement
 * box must be ticked before the main button does anything. A four-box password dialog serves both
 * directions. With the mode off, filling all four boxes saves the digits as the password and turns
 * the mode on through stateYouth. With it on, the digits are compared with the stored
 * "youthpassword", and a match turns the mode off and opens MainActivity. Either way the password
 * and status go into recomMap and are sent by updatepassword.
 */
package com.valravex.music.activity

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.http.HttpManager
import com.valravex.music.player.SPUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

import java.util.HashMap

/**
 * Handles clicks for the back button and the main button through IClickListener.onClickView, so
 * both are registered with setOnClickListener(this).
 */
class YouthModeActivity : BaseActivity(), IClickListener {

    private var mTitleView: TitleView? = null
    private var tvStatus: TextView? = null
    private var tvInfo1: TextView? = null
    private var tvInfo2: TextView? = null
    private var tvInfo3: TextView? = null
    private var cbAgreement: CheckBox? = null
    private var tvAgreement: TextView? = null
    private var btnPublish: TextView? = null
    private var ivGrid: ImageView? = null
    /**
     * Request body shared by stateYouth, checkAllFilled and updatepassword; callers fill the
     * "password" and "status" keys before calling updatepassword.
     */
    private val recomMap: HashMap<String, String> = HashMap()

    override fun layoutID(): Int {
        return R.layout.activity_youth_mode
    }

    override fun initView() {
        mTitleView = findViewById(R.id.mTitleView)
        tvStatus = findViewById(R.id.tvStatus)
        tvInfo1 = findViewById(R.id.tvInfo1)
        tvInfo2 = findViewById(R.id.tvInfo2)
        tvInfo3 = findViewById(R.id.tvInfo3)
        cbAgreement = findViewById(R.id.cbAgreement)
        tvAgreement = findViewById(R.id.tvAgreement)
        btnPublish = findViewById(R.id.btnPublish)
        ivGrid = findViewById(R.id.ivGrid)

        MyBarUtils.setTitle(this, true, mTitleView!!)
        mTitleView?.tvTitle?.text = getString(R.string.youth_mode_title)
        mTitleView?.btnBack?.setOnClickListener(this)

        // The flag is read only here while the view is set up, so stateYouth updates these same
        // views itself after turning the mode on.
        if (SPUtils.getBool("youth")) {
            tvStatus?.text = getString(R.string.youth_mode_status_on)
            btnPublish?.text = getString(R.string.youth_mode_btn_publish)
            Glide.with(this).load(R.mipmap.ic_grid2).into(ivGrid!!)
        } else {
            tvStatus?.text = getString(R.string.youth_mode_status_off)
            btnPublish?.text = getString(R.string.youth_mode_btn_publish2)
            Glide.with(this).load(R.mipmap.ic_grid).into(ivGrid!!)
        }
        tvInfo1?.text = getString(R.string.youth_mode_info1)
        tvInfo2?.text = getString(R.string.youth_mode_info2)
        tvInfo3?.text = getString(R.string.youth_mode_info3)

        // 设置协议文本中《》部分可点击
        setupAgreementText()
        // Unticked each time the view is built, so consent has to be given again on every visit.
        cbAgreement?.isChecked = false
        btnPublish?.setOnClickListener(this)
    }

    /**
     * 设置协议文本，其中《》部分可点击
     */
    private fun setupAgreementText() {
        val text = getString(R.string.youth_mode_agreement)
        val spannable = SpannableString(text)
        
        // 查找《》的位置
        val startIndex = text.indexOf("《")
        // The +1 lets the span cover the closing bracket; for "a《b》" start is 1 and end is 4. If
        // "》" is missing, indexOf gives -1, so endIndex is 0 and the check below skips styling.
        val endIndex = text.indexOf("》") + 1
        
        if (startIndex >= 0 && endIndex > startIndex) {
            // 设置点击事件
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 跳转到协议页面
                    val bundle = Bundle()
                    bundle.putInt("type", 4)
                    startActivity(AgreementActivity::class.java, bundle)
                }
            }, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            
            // 设置颜色
            spannable.setSpan(ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(this, R.color.green)), 
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        
        tvAgreement?.text = spannable
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tvAgreement?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                if (SPUtils.getBool("youth")) {
                    showCloseYouthModeDialog()
                } else {
                    finish()
                }
            }
            // With the box ticked and the mode on, this opens FeaturedAlbumsActivity; with the
            // mode off, the dialog opens to set a new password.
            R.id.btnPublish -> {
                if (cbAgreement?.isChecked == true) {
                    if (SPUtils.getBool("youth")) {
                        startActivity(FeaturedAlbumsActivity::class.java)
                    } else {
                        showCloseYouthModeDialog()
                    }
                } else {
                    ToastUtils.showShort("请先阅读并同意《儿童个人信息保护规则》")
                }
            }
            else -> {}
        }
    }

    override fun initData() {}

    /**
     * 显示青少年模式的密码输入对话框
     */
    private fun showCloseYouthModeDialog() {
        val screenWidth = ScreenUtils.getScreenWidth()
        var dialog: Dialog?
        val inflater = LayoutInflater.from(this)
        val view: View = inflater.inflate(R.layout.dialog_close_youth_mode, null)
        val layoutParams: WindowManager.LayoutParams?
        dialog = Dialog(this, R.style.loading_dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(view)

        layoutParams = dialog.window?.attributes
        // The dialog is 85% of the screen width, so a 1080 px screen gives 918 px.
        layoutParams?.width = (screenWidth * 0.85).toInt()
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog.window?.attributes = layoutParams

        // 获取输入框
        val et1 = view.findViewById<EditText>(R.id.etPassword1)
        val et2 = view.findViewById<EditText>(R.id.etPassword2)
        val et3 = view.findViewById<EditText>(R.id.etPassword3)
        val et4 = view.findViewById<EditText>(R.id.etPassword4)
        val tvForgotPassword = view.findViewById<TextView>(R.id.tvForgotPassword)
        val tvdialog_title=view.findViewById<TextView>(R.id.tvTitle)
        val tvHint=view.findViewById<TextView>(R.id.tvHint)
        val ll_1=view.findViewById<LinearLayout>(R.id.ll_1)
        // ll_1 is shown only when the dialog is unlocking; when setting a password it is hidden
        // and the title and hint change.
        if (SPUtils.getBool("youth")){
            ll_1.visibility=View.VISIBLE
            tvdialog_title.text=getString(R.string.youth_mode_dialog_title)
            tvHint.text=getString(R.string.youth_mode_dialog_hint)
        }
        else{
            ll_1.visibility=View.GONE
            tvdialog_title.text=getString(R.string.youth_mode_dialog_password_content)
            tvHint.text=getString(R.string.youth_mode_dialog_title_note)
        }
        // 监听输入框，自动跳转到下一个
        setupPasswordInputListeners(et1, et2, et3, et4, dialog)

        // 监听删除键，实现反向跳转
        setupDeleteKeyListeners(et1, et2, et3, et4)

        // 忘记密码点击事件
        tvForgotPassword.setOnClickListener {
        }

        // Focus is requested after show() so the first box has the cursor when the dialog appears.
        dialog.show()
        // 自动聚焦到第一个输入框
        et1.requestFocus()
    }
    /**
     * 设置密码输入监听，实现自动跳转
     */
    private fun setupPasswordInputListeners(
        et1: EditText,
        et2: EditText,
        et3: EditText,
        et4: EditText,
        dialog: Dialog
    ) {
        // Each box moves focus forward once it has text and back when it is emptied (except et1).
        // Every edit in any box calls checkAllFilled, which acts only when all four are non-blank.
        et1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Elvis binds tighter than '>', so a null sequence counts as length 0 and does not
                // move focus.
                if (s?.length ?: 0 > 0) {
                    et2.requestFocus()
                }
            }
            override fun afterTextChanged(s: Editable?) {
                checkAllFilled(et1, et2, et3, et4,this@YouthModeActivity,dialog)
            }

        })

        et2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The else branch runs only for a length of exactly 0; a null sequence moves focus
                // nowhere.
                if (s?.length ?: 0 > 0) {
                    et3.requestFocus()
                } else if (s?.length == 0) {
                    et1.requestFocus()
                }
            }
            override fun afterTextChanged(s: Editable?) {
                checkAllFilled(et1, et2, et3, et4,this@YouthModeActivity,dialog)
            }
        })

        et3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length ?: 0 > 0) {
                    et4.requestFocus()
                } else if (s?.length == 0) {
                    et2.requestFocus()
                }
            }
            override fun afterTextChanged(s: Editable?) {
                checkAllFilled(et1, et2, et3, et4,this@YouthModeActivity,dialog)
            }
        })

        et4.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s?.length ?: 0 > 0) {
                    // The last box has no next box, so it just gives up focus once a digit is
                    // typed.
                    et4.clearFocus()
                } else if (s?.length ?: 0 == 0) {
                    et3.requestFocus()
                }
            }
            override fun afterTextChanged(s: Editable?) {
                checkAllFilled(et1, et2, et3, et4,this@YouthModeActivity,dialog)
            }
        })
    }
    /**
     * Turns the mode on. It stores the joined digits as the password, sets the flag, stamps today
     * as an eight-digit year-month-day string and resets both usage timers to 0, so usage is
     * counted from zero.
     */
    fun stateYouth(content: String,dialog:Dialog) {
        var et1=content
        SPUtils.saveString("youthpassword", et1)
        SPUtils.saveBool("youth", true)
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault()).format(java.util.Date())
        SPUtils.saveString("youth_usage_date", today)
        SPUtils.saveLong("youth_usage_millis", 0L) // 从0开始计时
        SPUtils.saveLong("youth_session_start", 0L) // 清除会话开始时间

        // 上传密码
        recomMap["password"] = et1
        // Status "1" is sent when the mode is turned on; checkAllFilled sends "0" when it is
        // turned off.
        recomMap["status"] = "1"
        updatepassword()

        dialog.dismiss()
        // The button now shows the enter label and the on-state image without rebuilding the view.
        tvStatus?.text = getString(R.string.youth_mode_status_on)
        btnPublish?.text = getString(R.string.tips_enter)
        Glide.with(this).load(R.mipmap.ic_grid2).into(ivGrid!!)
    }
    /***
     * 上传青少年模式密码及状态
     */
    private fun updatepassword() {
        // The local flag is saved before this request, and neither callback reads the result or
        // changes local state.
        HttpRequest.send(HttpManager.request().updatepassword(recomMap), object : BaseObservableSubscriber<ResultBean<UserBean>>() {
            override fun onSuccess(t: ResultBean<UserBean>) {
            }
            override fun onFailed(t: String?) {}
        })
    }
    /**
     * Runs after every edit in any box. Each box is trimmed, so a box holding only whitespace
     * counts as empty. The four are joined in order: "1", "2", "3", "4" gives "1234". Whether this
     * unlocks or sets a password depends on the "youth" flag at the moment all four are filled.
     */
    fun checkAllFilled(et1: EditText,et2: EditText,et3: EditText,et4: EditText,act:YouthModeActivity,dialog: Dialog) {
        val e1 = et1.text.toString().trim()
        val e2 = et2.text.toString().trim()
        val e3 = et3.text.toString().trim()
        val e4 = et4.text.toString().trim()
        if (e1.isNotEmpty() && e2.isNotEmpty() && e3.isNotEmpty() && e4.isNotEmpty()) {
            // 四位都输入了
            if (SPUtils.getBool("youth")){
                // TextUtils.equals returns false when no password was ever stored (null), so any
                // input then counts as a mismatch.
                if (TextUtils.equals(SPUtils.getString("youthpassword"), e1+e2+e3+e4)) {
                //         关闭青少年模式，显示成功提示
                SPUtils.saveBool("youth", false)
                ToastUtils.showLong(getString(R.string.youth_mode_status_off))
                // The map is cleared first so the request carries only the password and the "0"
                // status.
                recomMap.clear()
                    recomMap["password"] = e1+e2+e3+e4
                recomMap["status"] = "0"
                SPUtils.saveBool("youth", false)
                // The usage keys that stateYouth wrote are removed once the mode is off.
                SPUtils.clear("youth_usage_date")
                SPUtils.clear("youth_usage_millis")
                SPUtils.clear("youth_session_start")
                act.updatepassword()
                dialog.dismiss()
                // MainActivity is started before this screen finishes, so the user lands there
                // after unlocking.
                startActivity(MainActivity::class.java)
                finish()}
                else {
                // On a mismatch the dialog stays open and the boxes keep their digits, so the next
                // edit runs this check again.
                ToastUtils.showLong(getString(R.string.youth_mode_dialog_password_no))
            }
        }else{stateYouth(e1+e2+e3+e4,dialog)}

        }
    }


    /**
     * 设置删除键监听，实现反向跳转
     */
    private fun setupDeleteKeyListeners(et1: EditText, et2: EditText, et3: EditText, et4: EditText) {
        // Delete on an empty box moves focus to the previous box. Each listener returns false, so
        // the EditText still handles the key itself.
        et1.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et1.text.isEmpty()) {
                    et1.clearFocus()
                }
            }
            false
        }

        et2.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et2.text.isEmpty()) {
                    et1.requestFocus()
                    // Putting the cursor at the end means the next delete removes the digit in the
                    // previous box.
                    et1.setSelection(et1.text.length)
                }
            }
            false
        }

        et3.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et3.text.isEmpty()) {
                    et2.requestFocus()
                    et2.setSelection(et2.text.length)
                }
            }
            false
        }

        et4.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                if (et4.text.isEmpty()) {
                    et3.requestFocus()
                    et3.setSelection(et3.text.length)
                }
            }
            false
        }
    }



    /**
     * Mirrors the back button: while the mode is on, leaving requires the password dialog.
     */
    override fun doOnBackPressed() {
        if (SPUtils.getBool("youth")) {
            showCloseYouthModeDialog()
        } else {
            super.doOnBackPressed()
        }
    }
}
