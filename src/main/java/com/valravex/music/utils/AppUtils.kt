/*
 * Helpers the screens call. The language, login and Wi-Fi flags are read from preferences on every
 * access, so changes take effect at once. Others format counts and lists, load OSS credentials and
 * navigate. Banner navigation takes the first available of an external link, a detail screen
 * chosen by type, or rich content shown in a web page.
 */
package com.valravex.music.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.StringRes
import com.blankj.utilcode.util.LogUtils
import com.norvino.baselib.BaseApp
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.OssUtils
import com.norvino.baselib.utils.SharePreUser
import com.norvino.baselib.utils.SharePreUtils
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.LoginActivity
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.music.MusicRecordDetailActivity
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.OssBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import java.math.BigDecimal
import java.math.RoundingMode

object AppUtils {

    fun getString(@StringRes id: Int): String = BaseApp.instance.getString(id)

    fun getVersionName(): String = com.norvino.baselib.utils.AppUtils.getVersionName()

    //当前语言 zh 中文 bo 藏文 en 英文
    private fun language(): String = SharePreUtils.getString(Constance.LANGUAGE.v1, "zh")

    /**
     * 是否藏文
     */
    @get:JvmName("isZwValue")
    val isZw: Boolean
        get() = language() == "bo"

    /**
     * The property and this function would both compile to isZw(), so the property getter is
     * renamed isZwValue. Java callers use this function.
     */
    fun isZw(): Boolean = isZw

    /**
     * 是否英文
     */
    @get:JvmName("isEnValue")
    val isEn: Boolean
        get() = language() == "en"

    fun isEn(): Boolean = isEn

    /**
     * 是否登录
     */
    @get:JvmName("isLoginValue")
    val isLogin: Boolean
        get() = !TextUtils.isEmpty(SharePreUser.getString(Constance.TOKEN.v2))

    fun isLogin(): Boolean = isLogin

    /**
     * 未登录时跳转登录页
     */
    fun isLogin2Jump(): Boolean {
        // Logged in only means a non-empty stored token. Otherwise the login screen opens from the
        // top activity, and false tells the caller to stop.
        if (isLogin) return true
        ActivityManager.startActivity(LoginActivity::class.java)
        return false
    }

    /**
     * wifi下才能下载
     */
    fun isWifiDownload(): Boolean = SharePreUtils.getBool(Constance.WIFIMODE.v1, true)

    /**
     * 播放次数等数量，过万显示 w
     */
    fun formatPlayNum(num: String?): String {
        // Null or empty gives 0. Text that is not a number comes back untouched and untrimmed.
        if (TextUtils.isEmpty(num)) return "0"
        val value = num!!.trim().toBigDecimalOrNull() ?: return num
        if (value < BigDecimal(10000)) return num.trim()
        // Keeps one decimal, cut down rather than rounded, then drops trailing zeros: 12345 gives
        // 1.2w and 20000 gives 2w. toPlainString turns 100000 into 10w rather than 1E+1w.
        val w = value.divide(BigDecimal(10000), 1, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
        return "${w}w"
    }

    /**
     * 返回年月日
     */
    fun splitTime(time: String?): String = com.norvino.baselib.utils.AppUtils.splitTime(time)

    /**
     * 逗号分割的图片/文件地址
     */
    fun splitImgs(imgs: String?): ArrayList<String> {
        val list = ArrayList<String>()
        if (TextUtils.isEmpty(imgs)) return list
        // Pieces are trimmed and blank ones dropped, so "a, ,b," gives [a, b].
        imgs!!.split(",").forEach {
            val img = it.trim()
            if (img.isNotEmpty()) list.add(img)
        }
        return list
    }

    /**
     * 性别 1男 2女
     */
    fun sex(sex: String?): String = when (sex) {
        // Matches the label in the current language exactly. Any other text, including null, maps
        // to 0.
        getString(R.string.tips_sex_man) -> "1"
        getString(R.string.tips_sex_women) -> "2"
        else -> "0"
    }

    fun sexStr(sex: Int?): String = when (sex) {
        1 -> getString(R.string.tips_sex_man)
        2 -> getString(R.string.tips_sex_women)
        else -> ""
    }

    /**
     * 获取oss上传凭证
     */
    fun initOssInfo() {
        HttpRequest.send(HttpManager.request().getOssInfo2(), object : BaseObservableSubscriber<ResultBean<OssBean>>() {
            override fun onSuccess(data: ResultBean<OssBean>) {
                val oss = data.data
                // Credentials reach OssUtils only when the response is successful and carries
                // data. Every failure just logs the message.
                if (data.isSuccess() && oss != null) {
                    OssUtils.get().initAliOss(oss.accessKeyId, oss.accessKeySecret, oss.securityToken)
                } else {
                    LogUtils.e("===oss凭证获取失败===${data.msg}")
                }
            }

            override fun onFailed(msg: String?) {
                LogUtils.e("===oss凭证获取失败===$msg")
            }
        })
    }

    /**
     * 换肤、改设置后重新进入首页
     */
    fun jumpToMain() {
        val intent = Intent(BaseApp.instance, MainActivity::class.java)
        // NEW_TASK lets the application context launch it, and CLEAR_TASK removes the task's
        // existing screens, so home restarts as the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        BaseApp.instance.startActivity(intent)
    }

    /**
     * 轮播图跳转：外链 > 关联对象(0歌曲 1MV 2乐记 3专辑 4歌手) > 图文内容
     */
    fun bannerJump(activity: Activity, bean: BannerBean) {
        val link = bean.linkAddress
        // A non-empty link is opened in another app and ends the method even if opening fails, for
        // example when no app handles the URI.
        if (!TextUtils.isEmpty(link)) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: Exception) {
                LogUtils.e("===打开链接失败===$e")
            }
            return
        }
        val fkId = bean.fkId
        if (!TextUtils.isEmpty(fkId)) {
            // An unknown type gives no screen, so the method falls through to the content branch
            // instead of returning.
            val clazz = when (bean.type) {
                0 -> MusicDetailActivity::class.java
                1 -> MvActivity::class.java
                2 -> MusicRecordDetailActivity::class.java
                3 -> AlbumDetailActivity::class.java
                4 -> SingerDetailActivity::class.java
                else -> null
            }
            if (clazz != null) {
                val bundle = Bundle()
                bundle.putString("id", fkId)
                bundle.putInt("position", 0)
                activity.startActivity(Intent(activity, clazz).putExtras(bundle))
                return
            }
        }
        // In Tibetan mode contentZw is used unless it is null. With no content at all, nothing is
        // opened.
        val content = if (isZw) bean.contentZw ?: bean.content else bean.content
        if (!TextUtils.isEmpty(content)) {
            // The English title falls back to name when nameEn is null or empty, the Tibetan one
            // only when nameZw is null. A null title is sent as empty.
            val title = when {
                isZw -> bean.nameZw ?: bean.name
                isEn -> if (TextUtils.isEmpty(bean.nameEn)) bean.name else bean.nameEn
                else -> bean.name
            }
            val bundle = Bundle()
            bundle.putString("data", content)
            bundle.putString("title", title ?: "")
            activity.startActivity(Intent(activity, WebActivity::class.java).putExtras(bundle))
        }
    }

    /**
     * 启动页广告跳转：先进首页，再跳广告内容
     */
    fun adJump2(activity: Activity, bean: BannerBean) {
        // Home is started first, so the banner target opens above it. If bannerJump opens nothing,
        // home simply shows.
        activity.startActivity(Intent(activity, MainActivity::class.java))
        bannerJump(activity, bean)
    }
}
