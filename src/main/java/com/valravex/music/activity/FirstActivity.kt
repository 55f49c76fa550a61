/*
 * Shows a privacy-consent screen on launch and gates entry to the app on it. initView reads the
 * stored isFirst flag: "1" goes straight to WelcomeActivity, and anything else fetches the policy
 * text by key and passes it to showDialog. showDialog loads that text into a WebView and appends
 * clickable agreement links and the terms to tvInfo. The accept button works only when the
 * checkbox is ticked; it registers with WeChat, saves the flag, and starts JPush before moving on.
 * Cancel moves on without saving anything, so the screen appears again on the next launch.
 */
package com.valravex.music.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import cn.jiguang.api.utils.JCollectionAuth
import cn.jpush.android.api.JPushInterface
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SysBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.AbstractBaseActivity
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUtils
import com.norvino.baselib.utils.WebUtils
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class FirstActivity : AbstractBaseActivity() {
    override fun layoutID(): Int  = R.layout.activity_first

    override fun initView() {
        MyBarUtils.setTitle(this, true)
        // The default "0" means a fresh install takes the consent path. Within this class, only
        // the accept button writes "1".
        val isFirst = SharePreUtils.getString("isFirst","0")
        if(isFirst=="1"){
            //点了同意，直接跳转
            startActivity(WelcomeActivity::class.java)
            finish()
        }else{
            //第一次进入或者点了取消，弹出询问是否隐私协议
            getSysCode("PrivacyProtectionPolicy")
        }
    }

    override fun initData() {

        val tv1 = findViewById<TextView>(R.id.tv1)
        val btnOk = findViewById<TextView>(R.id.btnOk)
        val btnCancel = findViewById<TextView>(R.id.btnCancel)
        val cbStatus = findViewById<CheckBox>(R.id.cbStatus)
        tv1.visibility = View.GONE
        findViewById<TextView>(R.id.tvInfo).text = "尊敬的客户,为了向您提供优质的服务及保障您的信息安全,在使用我们的产品前,请您务必审慎阅读、充分理解"
        btnOk .setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // If the box is unticked, nothing is registered or saved and only a toast is
                // shown.
                if(cbStatus.isChecked){
                    //表示用户同意隐私协议
                    //将Appid注册到微信
                    MyApp.api = WXAPIFactory.createWXAPI(this@FirstActivity, null)
                    // The ?. skips registration when createWXAPI returned null.
                    MyApp.api?.registerApp("WECHAT_APP_ID_PLACEHOLDER")
                    // Saving here means initView skips this screen on the next launch.
                    SharePreUtils.saveString("isFirst","1")
                    JPushInterface.init(this@FirstActivity)
                    // JPush is initialised first, then auto-wakeup is turned off for this context.
                    JCollectionAuth.enableAutoWakeup(this@FirstActivity, false)
                    startActivity(WelcomeActivity::class.java)
                    finish()
                }else{
                    ToastUtils.showShort("请先阅读完所有内容并在底部同意以上协议")
                }
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
               // No flag is saved, so the user enters the app now but sees this screen again on
               // the next launch.
               startActivity(WelcomeActivity::class.java,)
               finish()
            }
        })

    }


    /**
     * 弹出隐私说明
     */
    fun showDialog(content:String){
        val webView = findViewById<WebView>(R.id.webView)
        // content is the codeValue fetched by getSysCode, rendered into the WebView by WebUtils.
        WebUtils.webViewLoad(content,webView)
        //设置“用户协议”可点击
        val spannableString1 = SpannableString("《用户协议》")
        // Each link is a ClickableSpan covering its whole string. Tapping opens AgreementActivity
        // with a type extra: 0 for the user agreement, 3 for the privacy policy.
        spannableString1.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // A transparent highlight colour keeps the tapped text from staying tinted.
                findViewById<TextView>(R.id.tvInfo).highlightColor = Color.TRANSPARENT
                val bundle = Bundle()
                bundle.putInt("type",0)
                startActivity(AgreementActivity::class.java,bundle)
            }

            //更改“用户协议”字体颜色、去除下划线
            override fun updateDrawState(ds: TextPaint) { // 更改 链接 的样式由系统蓝色变成你所需要的颜色，可以自己先随便写个颜色
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.red)
            }
        }, 0, spannableString1.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Text is appended after the intro set in initData, so every showDialog call adds another
        // copy of the links and terms.
        findViewById<TextView>(R.id.tvInfo).append(spannableString1)
        findViewById<TextView>(R.id.tvInfo).append(SpannableString(" 和 "))
        //设置“隐私政策”可点击
        val spannableString2 = SpannableString("《隐私政策》")
        spannableString2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                findViewById<TextView>(R.id.tvInfo).highlightColor = Color.TRANSPARENT
                val bundle = Bundle()
                bundle.putInt("type",3)
                startActivity(AgreementActivity::class.java,bundle)
            }

            //更改“隐私政策”字体颜色、去除下划线
            override fun updateDrawState(ds: TextPaint) {
                // Unlike the first span, this calls super first, which applies the default link
                // style before the underline and colour are overridden.
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.red)
            }
        }, 0, spannableString2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tvInfo).append(spannableString2)
        findViewById<TextView>(R.id.tvInfo).append("各条款。我们会按照上述协议及政策收集、使用和共享您的个人信息。\n" +
                "1、设备信息权限:开启后，将您的设备信息的账号相关联，为您提供账号相关的安全服务，会读取您手机设备标识(IMEl、IMSI)及MAC地址和手机号码，包括管理您账号的登录设备;极光对已收集的数据进行去标识化和聚合性的处理后，构建极光数据库，用以提供数据服务。\n" +
                "2、存储权限:开启后，将用于保存包括不限于产品图片、下载的歌曲，上传的图片;\n" +
                "3、其他权限:使用过程中可能需要调用相册、相机、锁屏、顶层显示、通讯录、震动等权限。\n" +
                "4、您的账号开通、变更、注销均由企业内部管理员进行管理。如果您希望更改或注销本应用账户，可以联系本企业的客服进行操作；我们决定响应您的注销账户的请求或者删除信息的请求，当您从我们的服务中删除信息后，我们会尽快从备份系统中删除相应的信息。为保障您的个人信息安全，在您访问、修改和删除相关信息、注销个人账户时，我们可能会要求您可能需要提供书面请求，或以其他方式验证您自己的身份，然后再处理您的请求。当您从我们的服务中删除信息后，我们会在15个工作日内从备份系统中删除相应的信息。\n本应用退出后，需要连接网络、获取位置信息、手机设备标识，用于消息推送。如果您不同意获取上述权限，将无法享有对应权限的相应服务。\n   如您同意,请点击“同意并继续”开始接受我们的服务。")
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it they would
        // display but do nothing.
        findViewById<TextView>(R.id.tvInfo).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvInfo).isLongClickable = false

    }/**
     * 根据key获取系统配置内容，成功后弹出隐私说明
     */
    private fun getSysCode(codeKey: String) {
        // The request sends codeKey with the second argument "sys". Unlike the closure classes,
        // this subscriber is built without an activity.
        HttpRequest.send(HttpManager.request().getSysCode(codeKey,"sys"),object : BaseObservableSubscriber<ResultBean<SysBean>>() {
            override fun onSuccess(t: ResultBean<SysBean>) {
                if(t.isSuccess){
                   // A success with null data or a null codeValue shows neither the dialog nor a
                   // toast.
                   t.data?.codeValue?.let { showDialog(it) }

                }else{
                    ToastUtils.showShort(t.msg)
                }

            }

            override fun onFailed(t: String?) {
                // A failure only shows a toast; the accept and cancel buttons still work even
                // though no policy text was loaded.
                ToastUtils.showShort(t)
            }
        })
    }
}
