/*
 * Shows a text page fetched from the server inside a WebView, where an integer "type" intent extra
 * picks both the title and the config key to request. initView reads the type into the shared
 * field and sets the title, and initData then switches on that same field to choose the key, so
 * initView has to run first. getSysCode loads the returned codeValue into webView with pb as its
 * progress bar, or shows the server message as a toast. Closing the screen first steps back
 * through the WebView's history.
 */
package com.valravex.music.activity

import android.view.View
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SysBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.WebUtils
import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseActivity(), IClickListener{
    // Read from the intent in initView; 0 is the default, and any value outside 0–4 and 10 leaves
    // the title unset and sends no request.
    private var type: Int = 0

    override fun onClick(view: View?) {
        // Explicitly picks IClickListener's implementation of onClick among the inherited ones.
        super<IClickListener>.onClick(view)
    }

    override fun layoutID(): Int {
        return R.layout.activity_agreement
    }

    override fun initView() {

        MyBarUtils.setTitle(this, true, titleView)

        type = intent.getIntExtra("type", 0)

        when(type) {
            0 -> {
                titleView.tvTitle.text = resources.getString(R.string.tips_login_agree_2)
            }
            in 10..10 -> {
                // Type 10 is the caller-defined case: both the title and the key come from extras
                // instead of fixed values, and a missing title falls back to a default string.
                val title = intent.extras?.getString("title") ?: "详情"
                titleView.tvTitle.text = title
            }
            1 -> {
                titleView.tvTitle.text = resources.getString(R.string.tips_about)
            }
            2 -> {
                titleView.tvTitle.text = resources.getString(R.string.tips_help)
            }
            3 -> {
                titleView.tvTitle.text = resources.getString(R.string.tips_login_agree_4)
            }
            4 -> {
                titleView.tvTitle.text = resources.getString(R.string.tips_agree_5)
            }
        }
    }

    override fun initData() {
        when(type) {
            0 -> {
                getSysCode("userAgreement")
            }
            in 10..10 -> {
                // A missing "key" extra still triggers a request, with an empty key.
                val key = intent.extras?.getString("key") ?: ""
                getSysCode(key)
            }
            1 -> {
                getSysCode("aboutUs")
            }
            2 -> {
                getSysCode("help")
            }
            3 -> {
                getSysCode("PrivacyProtectionPolicy")
            }
            4 -> {
                getSysCode("qsnAgreement")
            }
        }

        titleView.btnBack.setOnClickListener(this)
    }

    private fun getSysCode(key: String) {
        // The second argument is always "sys"; only the key varies per page type.
        HttpRequest.send(HttpManager.request().getSysCode(key, "sys"), object : BaseObservableSubscriber<ResultBean<SysBean>>(this@AgreementActivity){
            override fun onSuccess(t: ResultBean<SysBean>) {
                if (t.isSuccess()){
                    // If data or codeValue is null, nothing is loaded and no message is shown.
                    t.data?.codeValue?.run {
                        WebUtils.webViewLoad(this, webView, pb)
                    }
                }else{
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    override fun finish() {
        // Overriding finish means the back button (which calls finish) and any other finish call
        // go back one page in the WebView while it has history, and close the activity only when
        // it has none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.finish()
    }

    override fun onClickView(v: View?) {
        when(v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }
}
