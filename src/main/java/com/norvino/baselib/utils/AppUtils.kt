/*
 * Collects static helpers for app setup, version lookup, comma-separated string handling, EditText
 * input filters, text spans and third-party login. initBaseApp registers the share platforms and
 * initialises analytics only when a stored flag is "1". The string helpers treat null or empty
 * input as empty output, except strToList, which returns a single empty string. The filter helpers
 * replace every existing filter on the EditText. loginThree reports the login IDs through its
 * callback only on success.
 */
package com.norvino.baselib.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.conf.KeyConf
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

object AppUtils {

    const val RMB = "¥"

    /**
     * 初始化相关
     */
    fun initBaseApp(context: Context) {

        // The stored default is "0", so setup is skipped until something saves "1".
        val isFirst = SharePreUtils.getString("isFirst", "0")
        if (TextUtils.equals("1", isFirst)) {
            //微信
            PlatformConfig.setWeixin(KeyConf.wechatID, KeyConf.wechatSEC)
            //qq
            PlatformConfig.setQQZone(KeyConf.qqID, KeyConf.qqKey)
            //友盟
            UMConfigure.init(
                context,
                KeyConf.umengKey,
                "platform",
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
            UMConfigure.setLogEnabled(false)
        }
    }


    /**
     * 获取当前app版本名称
     */
    fun getVersionName(): String {
        //获取packagemanager的实例
        val packageManager = BaseApp.instance.getPackageManager();
        // Returns an empty string if the app's own package cannot be found.
        try {
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            val packInfo =
                packageManager.getPackageInfo(BaseApp.instance.getPackageName(), 0);
            return packInfo.versionName;
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 返回年月日
     */
    fun splitTime(time: String?): String {
        if (TextUtils.isEmpty(time)) {
            return ""
        }
        val split: List<String>? = time?.split(" ")
        if (split != null) {
            if (split.isNotEmpty()) {
                return split[0]
            }
        }
        return ""
    }

    /**
     * 截取第一张图片
     */
    fun splitImgs(imgs: String?): String {
        if (TextUtils.isEmpty(imgs)) {
            return ""
        }
        var img = imgs!!
        if (img.contains(",")) {
            val split = img.split(",")
            if (split.isNotEmpty()) {
                img = split[0]
            }
        }
        return img
    }

    /**
     * 图片逗号分割
     */
    fun strToList(file: String?): ArrayList<String> {
        if (file != null) {
            if (!TextUtils.isEmpty(file)) {
                val list = arrayListOf<String>()
                if (file.contains(",")) {
                    val split = file.split(",")
                    split.forEach { //去空格
                        val img = it.trim()
                        list.add(img)
                    }
                } else {
                    list.add(file)
                }
                return list
            }
        }
        return arrayListOf("")
    }

    /**
     * 逗号拼接
     */
    fun listToStr(list: List<String>?): String {
        val str = StringBuilder()
        if (list != null) {
            if (list.isNotEmpty()) {
                list.forEach {
                    if (!TextUtils.isEmpty(it)) {
                        str.append(it).append(",")
                    }
                }
                if (str.isEmpty()) {
                    return ""
                }
                val substring = str.substring(0, str.length - 1)
                return substring.trim()
            }
        }
        return ""
    }

    /**
     * EditText 设置两位小数点
     */
    fun setDecimalFilter(editText: EditText, num: Int) {
        // Replaces every existing filter, including any length limit, with the decimal filter
        // alone.
        val filter = NumberDecimalFilter().setDigits(num)
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = filter
        editText.filters = filters
    }

    /**
     * EditText 设置限制字数  字数+小数点
     */
    fun setFilterMaxNum(editText: EditText, num: Int) {
        // Also replaces any decimal filter set earlier; the dot counts toward num.
        val filter = InputFilter.LengthFilter(num)
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = filter
        editText.filters = filters
    }

    /**
     * EditText 设置限制字数
     */
    fun setFilterMaxNum2(editText: EditText, num: Int, scale: Int) {
        // Applies the length limit and the decimal-place limit together, so both hold.
        val filter = InputFilter.LengthFilter(num)
        val filter2 = NumberDecimalFilter().setDigits(scale)
        val filters = arrayOfNulls<InputFilter>(2)
        filters[0] = filter
        filters[1] = filter2
        editText.filters = filters
    }

    /**
     * 设置部分字体颜色
     */
    fun setPartColor(
        context: Context,
        tv: TextView,
        color: Int,
        content: String,
        start: Int,
        end: Int
    ) {
        // start and end index into content, with end exclusive; color is a resource id, resolved
        // here.
        val sp = SpannableString(content)
        sp.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(context, color)
            ),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        tv.text = sp
    }

    /**
     * 首个字体大小
     */
    fun setTextFont(textView: TextView, content: String) {
        // Only the first character gets the 12sp size; the rest keeps the TextView's size.
        val ss = SpannableString(content)
        ss.setSpan(
            AbsoluteSizeSpan(SizeUtils.sp2px(12f)),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = ss
    }

    fun setTextFont(textView: TextView, size: Float, content: String) {
        val ss = SpannableString(content)
        ss.setSpan(
            AbsoluteSizeSpan(SizeUtils.sp2px(size)),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = ss
    }

    /**
     * Sizes the range from start up to, but not including, end.
     */
    fun setTextFont(textView: TextView, size: Float, start: Int, end: Int, content: String) {
        val ss = SpannableString(content)
        ss.setSpan(
            AbsoluteSizeSpan(SizeUtils.sp2px(size)),
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = ss
    }

    fun loginThree(activity: Activity, type: Int, onCallback: OnCallback<String>) {
        // 1 selects SHARE_MEDIA.QQ; any other value selects SHARE_MEDIA.WEIXIN.
        val share_media: SHARE_MEDIA = if (type == 1) {
            SHARE_MEDIA.QQ
        } else {
            SHARE_MEDIA.WEIXIN
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, share_media, object : UMAuthListener {
            override fun onStart(p0: SHARE_MEDIA?) {

            }

            override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                LogUtils.e("===授权成功资料==${p2?.keys}")
                // A missing key becomes an empty string, so the result always has its comma; for
                // example, only an openid "x" gives ",x".
                var unionId = p2?.get("unionid")
                if (unionId == null) {
                    unionId = ""
                }
                var openId = p2?.get("openid")
                if (openId == null) {
                    openId = ""
                }
                val idStr = String.format("%s,%s", unionId, openId)
                onCallback.callback(idStr)
            }

            // Errors and cancellations are only logged, so onCallback is not invoked on these
            // paths.
            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                LogUtils.e("===授权异常==$p2")
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                LogUtils.e("===授权取消资料==$p1")
            }
        })
    }

}
