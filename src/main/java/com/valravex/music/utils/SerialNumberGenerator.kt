/*
 * Builds a 32-character serial from three parts: the time to the millisecond (17 digits), the
 * first six characters of MD5Utils.encode over the Android ID plus package name, and nine random
 * digits.
 */
package com.valravex.music.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.norvino.baselib.utils.MD5Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * 业务流水号
 */
object SerialNumberGenerator {

    /**
     * 32位流水号：时间(17) + 设备标识(6) + 随机数(9)
     */
    @SuppressLint("HardwareIds")
    fun generate32BitSerial(context: Context): String {
        val time = SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(Date())
        // A missing Android ID becomes empty, leaving only the package name to hash.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val device = MD5Utils.encode(androidId + context.packageName).substring(0, 6)
        val random = StringBuilder()
        repeat(9) { random.append(Random.nextInt(10)) }
        return time + device + random
    }
}
