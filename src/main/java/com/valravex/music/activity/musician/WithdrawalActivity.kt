/*
 * Withdrawal form: initData loads the musician's balance, and submit checks the typed amount
 * against it. After that check, submit chains two dialogs, one for the payout platform and one for
 * the account details. The second dialog's result fills paramMap, which saveWithdrawal posts; on
 * success the page returns RESULT_OK and finishes. Until the balance request succeeds, balance
 * stays zero, so every positive amount is refused.
 */
package com.valravex.music.activity.musician

import android.app.Activity
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.UserBean
import com.valravex.music.dialog.DialogManager
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.qmuiteam.qmui.layout.QMUIButton
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import java.math.BigDecimal

/**
 * 提现
 */
class WithdrawalActivity : BaseActivity() {

    private var balance = BigDecimal.ZERO //余额
    /**
     * Request body for saveWithdrawal, rebuilt on every confirmed submission.
     */
    private val paramMap = HashMap<String, String?>()

    override fun layoutID(): Int = R.layout.activity_withdrawal

    override fun initView() {
        val titleView = findViewById<TitleView>(R.id.titleView)
        MyBarUtils.setTitle(this, true, titleView)
        titleView.btnBack.setOnClickListener { finish() }
        titleView.btnRightText.setOnClickListener {
            startActivity(WithdrawalRecordActivity::class.java)
        }
        findViewById<QMUIButton>(R.id.btnSubmit).setOnClickListener { submit() }
    }

    override fun initData() {
        getMusicianInfo()
    }

    private fun getMusicianInfo() {
        HttpRequest.send(
            HttpManager.request().getMusicianInfo(),
            object : BaseObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    if (t.isSuccess) {
                        // The balance is cut, not rounded, to two places: 12.349 becomes 12.34.
                        // Missing data or a missing balance becomes zero.
                        balance = t.data?.balance?.setScale(2, BigDecimal.ROUND_DOWN) ?: BigDecimal.ZERO
                        findViewById<TextView>(R.id.tvBalance).text =
                            String.format(AppUtils.getString(R.string.tips_balance), balance)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(message: String?) {
                    ToastUtils.showShort(message)
                }
            })
    }

    private fun submit() {
        val text = findViewById<EditText>(R.id.etPrice).text?.toString()?.trim() ?: ""
        // Blank or unparsable text gives null; "0" and "-5" parse but fail the signum check, so
        // all three cases show the same hint.
        val price = if (TextUtils.isEmpty(text)) null else text.toBigDecimalOrNull()
        if (price == null || price.signum() <= 0) {
            ToastUtils.showShort(AppUtils.getString(R.string.hint_edit) + AppUtils.getString(R.string.tips_withdrawal_price))
            return
        }
        // BigDecimal comparison ignores scale, so 10.00 against a balance of 10 is allowed, while
        // 10.001 against 10.00 is refused.
        if (price > balance) {
            ToastUtils.showShort("提现金额不能大于余额")
            return
        }
        // 1.支付宝 2.微信
        DialogManager.showWithdrawal(this, object : OnCallback<Int> {
            override fun callback(t: Int?) {
                // Any result other than 2, null included, falls to "ali".
                val type = if (t == 2) "wechat" else "ali"
                DialogManager.showEditAccount(this@WithdrawalActivity, type, object : OnCallback<String> {
                    override fun callback(t: String?) {
                        // The account dialog returns name and account joined by this separator.
                        // split always yields at least one part, so info[0] exists even for null
                        // input, and account is only sent when a second part is present.
                        val info = (t ?: "").split("#@#@#@#@")
                        // Cleared first so an account from an earlier attempt is not sent again.
                        paramMap.clear()
                        // The amount is sent cut to two decimals like the balance, and as plain
                        // text without an exponent: 10.999 is sent as "10.99".
                        paramMap["price"] = price.setScale(2, BigDecimal.ROUND_DOWN).toPlainString()
                        // 0.微信 1.支付宝
                        paramMap["withdrawalPlatform"] = if (type == "wechat") "0" else "1"
                        paramMap["name"] = info[0]
                        if (info.size > 1) paramMap["account"] = info[1]
                        saveWithdrawal()
                    }
                })
            }
        })
    }

    private fun saveWithdrawal() {
        HttpRequest.send(
            HttpManager.request().saveWithdrawal(paramMap),
            object : BaseObservableSubscriber<ResultBean<Any>>(this@WithdrawalActivity) {
                override fun onSuccess(t: ResultBean<Any>) {
                    if (t.isSuccess) {
                        ToastUtils.showShort(AppUtils.getString(R.string.alert_submit))
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(message: String?) {
                    ToastUtils.showShort(message)
                }
            })
    }
}
