/*
 * Debounces clicks by comparing the current time with timestamps kept in this object. isMultiple
 * and isFastClick share lastTime, so calling both on one control makes them interfere.
 */
package com.valravex.music.utils

/**
 * 点击防抖
 */
object ClickUtils {
    var lastTime: Long = 0
    var lastTime2: Long = 0
    private var curTime: Long = 0

    /**
     * 是否快速点击
     */
    fun isMultiClick(ms: Long): Boolean {
        // The first call after more than ms milliseconds returns false and restarts the window.
        // Calls inside the window return true without moving it.
        val isCd = if (System.currentTimeMillis() - curTime > ms) {
            curTime = System.currentTimeMillis()
            false
        } else {
            true
        }
        return isCd
    }

    /**
     * 点击间隙，如果小于200毫秒执行一次，大于200根据间隙执行。
     */
    fun isMultiple(): Boolean {
        val time = System.currentTimeMillis()
        return if (time - lastTime > 200L) {
            lastTime = time
            false
        } else true
    }

    /**
     * 点一次生效
     */
    fun isFastClick(): Boolean {
        val flag: Boolean
        val currentClickTime = System.currentTimeMillis()
        // Unlike isMultiple, this always stores the time. With no earlier tap, taps at 1000, 1150
        // and 1250 ms give false, true, true here, but false, true, false from isMultiple.
        flag = (currentClickTime - lastTime) < 200L
        lastTime = currentClickTime
        return flag
    }

    /**
     * 限时内跳转执行
     * 在500毫秒内不可跳转，防止跳转多次
     * 适用于单纯的跳转
     */
    fun isMultipleJump(): Boolean {
        val time = System.currentTimeMillis()
        // Uses its own timestamp and a 500 ms window, so it is independent of the 200 ms checks.
        return if (time - lastTime2 > 500L) {
            lastTime2 = time
            false
        } else true
    }
}
