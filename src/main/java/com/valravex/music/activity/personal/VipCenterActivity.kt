/*
 * Shows a membership center screen: a web view filled with HTML-style content from a system config
 * entry, plus the user's avatar, nickname, expiry time and membership level. initData starts the
 * config request, picks the open-membership button image for the current language, wires the click
 * listeners and fetches the profile. onResume fetches the profile again, so the header reflects
 * any change after returning from the payment screen. The fetched profile is first stored in the
 * app-wide MyApp.userBean, and all rendering then reads from that shared field. Taps on the open
 * button or the status text lead to VipPaymentActivity.
 */
package com.valravex.music.activity.personal

import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SysBean
import com.valravex.music.bean.UserBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.WebUtils
import kotlinx.android.synthetic.main.activity_vip_center.*

class VipCenterActivity : BaseActivity() , IClickListener{

    // 初始化
    override fun initView() {
        MyBarUtils.setTitleRL(this, false, titleView)
    }

    // 数据初始化
    override fun initData() {
        // The content is looked up by the key "vipRights" in the "sys" group and rendered by
        // getSysCode.
        getSysCode("vipRights")
        // 是否为中文
        if(AppUtils.isZw()){
            imgOpenVip.setImageResource(R.drawable.button_kt2)
        }else{
            imgOpenVip.setImageResource(R.drawable.button_kt)
        }
        imgOpenVip.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        tvStatus.setOnClickListener(this)

        getUserInfo()
    }

    // 刷新用户信息
    private fun getUserInfo() {
        // 判断是否已经登录
        if(!AppUtils.isLogin()){
            // Guests make no request, so the header keeps whatever the layout shows by default.
            return
        }

        HttpRequest.send(
            HttpManager.request().getUserInfo(),
            object : BaseObservableSubscriber<ResultBean<UserBean?>>() {
                override fun onSuccess(t: ResultBean<UserBean?>) {
                    if(t.isSuccess()){
                        t.data?.let {
                            // The shared profile is replaced only when the call succeeds and data
                            // is non-null, so a failed refresh keeps the previous user.
                            MyApp.userBean = it
                            if(MyApp.userBean != null){
                                // 头像
                                ImageLoader.showImage(
                                    this@VipCenterActivity,
                                    MyApp.userBean?.headImg,
                                    R.drawable.icon_mrtx,
                                    imgHead
                                )

                                // 会员状态
                                var isShow = MyApp.userBean?.vip == 1
                                // The nickname is embedded in a format pattern, so each '%' is
                                // doubled to stay literal: "a%b" becomes "a%%b" and String.format
                                // prints "a%b" again. The non-VIP pattern is just "%s" with the
                                // nickname passed as an argument, so no escaping is needed there.
                                val nameBuffer: String = if(isShow){
                                    "${MyApp.userBean?.nickname?.replace("%", "%%")}\n${resources.getString(R.string.tips_vip_end_time)}: %s"
                                }else{
                                    "%s"
                                }
                                val name: String = if(isShow){
                                    String.format(nameBuffer, AppUtils.splitTime(MyApp.userBean?.vipExpireTime))
                                }else{
                                    String.format(nameBuffer, MyApp.userBean?.nickname)
                                }
                                // 设置昵称之后文字的字体大小
                                val ss = SpannableString(name)
                                val absSpan = AbsoluteSizeSpan(11, true)
                                // The 11dp span runs from the end of the nickname to the end of
                                // the text, shrinking only the line break and expiry line. For
                                // "Tom" the span starts at 3. For non-VIPs the text is just the
                                // nickname, so start equals end and nothing is resized. With a
                                // null nickname the start is 0, and the text reads "null".
                                ss.setSpan(absSpan, MyApp.userBean?.nickname?.length ?: 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                                tvNickname.text = ss

                                isShow = MyApp.userBean?.vip == 1
                                // 判断是否开通vip
                                if(isShow){
                                    // 判断是否為中文
                                    if(AppUtils.isZw())
                                        // In Chinese, the Chinese level name is preferred, falling
                                        // back to vipName when it is null.
                                        tvStatus.text = MyApp.userBean?.vipNameZw ?: MyApp.userBean?.vipName
                                    else
                                        tvStatus.text = MyApp.userBean?.vipName
                                }else{
                                    tvStatus.text = AppUtils.getString(R.string.title_vip_not_open)
                                }
                            }
                        }
                    }else{
                        // A reply that arrives but reports failure shows the server's message.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Transport or parse failures arrive here as a plain string.
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    override fun onResume() {
        super.onResume()
        // 刷新用户信息
        getUserInfo()
    }

    // 获取系统配置内容并加载到网页
    private fun getSysCode(codeKey: String) {
        HttpRequest.send(
            HttpManager.request().getSysCode(codeKey, "sys"),
            object : BaseObservableSubscriber<ResultBean<SysBean>>(){
                override fun onSuccess(t: ResultBean<SysBean>) {
                    if(t.isSuccess()){
                        t.data?.let {
                            it.codeValue?.let {
                                // A missing data or codeValue leaves the web view untouched, and
                                // no message is shown.
                                WebUtils.webViewLoad(it, webView)
                            }
                        }
                    }else{
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            }
        )
    }


    // 加载布局
    override fun layoutID(): Int = R.layout.activity_vip_center

    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }

    // 点击事件
    override fun onClickView(view: View?) {
        when(view?.id){
            // btnBack sits inside the titleView header; its listener is set in initData.
            R.id.btnBack -> finish()
            // 开通会员
            R.id.imgOpenVip,
            R.id.tvStatus -> startActivity(VipPaymentActivity::class.java)
        }
    }
}
