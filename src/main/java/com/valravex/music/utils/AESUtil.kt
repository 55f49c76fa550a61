/*
 * Keeps values passed between screens in process-wide fields, which stay set until overwritten.
 * decryptAES Base64-decodes its input and AES-decrypts it with the fixed key into text.
 */
package com.valravex.music.utils

import android.util.Base64
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.RecomBean
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 播放地址的解密，以及页面间共享的临时数据
 */
object AESUtil {
    //评论页的歌曲
    var musicData: Music? = null

    //听歌识曲结果
    val mMusic = ArrayList<Music>()

    //动态列表（进入动态详情时传递）
    val malbumList = ArrayList<RecomBean>()

    //刚发布的评论
    var mforumbean = ForumBean()

    //与服务端约定的密钥（AES/ECB/PKCS5Padding，Base64 传输）
    const val KEY = "ddMusicPlayKey16"

    fun decryptAES(data: String?): String? {
        // Null or empty input returns null early. Invalid Base64 or bad padding throws from decode
        // or doFinal instead.
        if (data.isNullOrEmpty()) return null
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"))
        return String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)))
    }

    //是否已申请过录音权限
    var isAudio = false

    //资讯页可见时恢复视频播放
    var isResume = false
}
