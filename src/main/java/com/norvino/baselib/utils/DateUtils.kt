/*
 * Formats optional timestamps or second counts as text, returning an empty string for null.
 */
package com.norvino.baselib.utils

import java.text.SimpleDateFormat

object DateUtils {

    /**
     * Formats the value as epoch milliseconds in the default time zone, showing only minutes and
     * seconds.
     */
    fun toMinute(time: Long?): String {
        if (time == null) {
            return ""
        }
        val minFormat = SimpleDateFormat("mm:ss")
        return minFormat.format(time)
    }

    /**
     * 月日
     * @return 月-日
     */
    fun toYearMonth(time: Long?): String {
        if (time == null) {
            return ""
        }
        val yearTwFormat = SimpleDateFormat("MM-dd")
        return yearTwFormat.format(time)
    }

    fun toYMD(time: Long?): String {
        if (time == null) {
            return ""
        }
        val ymdFormat = SimpleDateFormat("yyyy-MM-dd")
        return ymdFormat.format(time)
    }

    fun toYMDHMD(time: Long?): String {
        if (time == null) {
            return ""
        }
        val ymdFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return ymdFormat.format(time)
    }

    /**
     * 已知秒数，转成格式化的时间
     */
    fun generateTime(time: Long?): String {
        if (time == null) {
            return ""
        }
        if (time <= 0) {
            return ""
        }
        val totalSeconds = time % 60//获得秒
        val totalMinutes = time / 60//获得分钟
        //xx分xx秒
        return String.format("%02d:%02d", totalMinutes, totalSeconds)
    }

}
