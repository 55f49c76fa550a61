/*
 * Shows a title and loads web content into webView from the intent: the data extra is loaded
 * directly, otherwise the key extra fetches a system setting whose codeValue is loaded. finish
 * first steps back through web history and closes the screen only when there is none.
 */
package com.valravex.music.activity

import android.text.TextUtils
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
import kotlinx.android.synthetic.main.activity_web.*

/**
 * 网页：data 为富文本或网址，或按 key 取系统配置内容
 */
class WebActivity : BaseActivity(), IClickListener {

    override fun onClick(view: View?) {
        super<IClickListener>.onClick(view)
    }

    override fun layoutID(): Int {
        return R.layout.activity_web
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = intent.extras?.getString("title") ?: ""
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        val data = intent.extras?.getString("data")
        val key = intent.extras?.getString("key")
        // data takes precedence over key; if both are empty the page stays blank.
        if (!TextUtils.isEmpty(data)) {
            WebUtils.webViewLoad(data!!, webView, pb)
        } else if (!TextUtils.isEmpty(key)) {
            getSysCode(key!!)
        }
    }

    private fun getSysCode(key: String) {
        HttpRequest.send(HttpManager.request().getSysCode(key, "sys"), object : BaseObservableSubscriber<ResultBean<SysBean>>(this@WebActivity) {
            override fun onSuccess(t: ResultBean<SysBean>) {
                // The response can arrive while the screen is closing, and then it is dropped so
                // the web view is not touched.
                if (isFinishing) return
                if (t.isSuccess()) {
                    // A null data or codeValue loads nothing and shows no message.
                    t.data?.codeValue?.run {
                        WebUtils.webViewLoad(this, webView, pb)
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

    override fun finish() {
        // Because btnBack also calls finish, a back tap walks the web history before the screen
        // closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
            return
        }
        super.finish()
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
        }
    }
}
