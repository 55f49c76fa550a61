/*
 * Screen for permanently deleting the user's account. On start it sets the title bar and builds an
 * agreement checkbox whose label ends in a clickable span that opens WebActivity. It then fetches
 * a system value by key and loads it into the web view. Submitting requires the box to be checked
 * and a confirmation in a dialog before the delete request is sent. On success, stored user data
 * is cleared, LoginActivity is opened and ActivityManager.delAllActivity is called.
 */
package com.valravex.music.activity.personal

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.LoginActivity
import com.valravex.music.activity.WebActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SysBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ActivityManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUser
import com.norvino.baselib.utils.WebUtils
import kotlinx.android.synthetic.main.activity_logout.*

class LogoutActivity:BaseActivity(),IClickListener {

    override fun initView() {
        MyBarUtils.setTitle(this,true,titleView)
        initLabel()
    }

    override fun initData() {
        // The fetched agreement text goes into webView, not into the checkbox label built in
        // initLabel.
        getSysCode("userCancelAgreement")
        btnSubmit.setOnClickListener(this)

        // Back closes the screen directly, with no confirmation.
        titleView.btnBack.setOnClickListener {
            finish()
        }
    }

    // The label is plain prefix text with the span appended after it, so only the appended part
    // reacts to taps.
    private fun initLabel(){
        cbAgreement?.text = "我已阅读并同意"
        val str = SpannableString("《用户注销协议》")
        // The span covers the whole SpannableString, from 0 to its length, and EXCLUSIVE_EXCLUSIVE
        // keeps text added at either edge from being styled.
        str.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A transparent highlight hides the background that LinkMovementMethod paints on
                // the tapped span.
                cbAgreement?.highlightColor = ContextCompat.getColor(this@LogoutActivity, android.R.color.transparent)
                val bundle = Bundle()
                bundle.putString("title", "用户协议")
                bundle.putString("key", "2")
                startActivity(WebActivity::class.java,bundle)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false      //去除下划线
                ds.color = ContextCompat.getColor(this@LogoutActivity,R.color.def_color)
            }
        }, 0, str.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        cbAgreement?.append(str)
        cbAgreement?.movementMethod = LinkMovementMethod.getInstance()   //此处设置点击可以生效
        // Long clicks are turned off so a long press on the label does nothing.
        cbAgreement?.isLongClickable = false
    }

    private fun getSysCode(key:String){
        HttpRequest.send(
                HttpManager.request().getSysCode(key, "sys"),
                object : BaseObservableSubscriber<ResultBean<SysBean>>() {
                    override fun onSuccess(t: ResultBean<SysBean>) {
                        // If the call succeeds but data or codeValue is null, nothing is loaded
                        // and no message is shown.
                        if (t.isSuccess){
                            t.data?.codeValue?.let { WebUtils.webViewLoad(it,webView ) }
                        }else{
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }

    private fun delAccount(){
        HttpRequest.send(
                HttpManager.request().delAccount(),
                object : BaseObservableSubscriber<ResultBean<Any>>(this@LogoutActivity) {
                    override fun onSuccess(t: ResultBean<Any>) {
                        if (t.isSuccess){
                            // Stored user data is cleared before LoginActivity opens, then
                            // ActivityManager.delAllActivity runs. On failure the user stays on
                            // this screen and sees the server message.
                            SharePreUser.clearAll()
                            startActivity(LoginActivity::class.java)
                            ActivityManager.delAllActivity()
                        }else{
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        ToastUtils.showShort(t)
                    }
                })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            // The id is matched against the base library's R, not the app's R.
            com.norvino.baselib.R.id.btnSubmit -> {
                // If the box is unchecked, a toast is shown and the method returns before any
                // dialog opens.
                if(!cbAgreement.isChecked){
                    ToastUtils.showShort("请先阅读并同意以上协议")
                    return
                }
                CustomDialog.showBaseView(this,AppUtils.getString(R.string.alert_logout),object : OnCallback<Int>{
                    override fun callback(t: Int?) {
                        // Only a callback value of 1 deletes the account. Any other value,
                        // including null, does nothing.
                        if (t == 1){
                            delAccount()
                        }
                    }
                })
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_logout
    }
}
