/*
 * Stores player settings. Strings, flags, the play position and the play mode go through
 * SharePreUtils, while longs are read and written directly on the same preferences file through
 * sp().
 */
package com.valravex.music.player

import android.content.Context
import com.norvino.baselib.BaseApp
import com.norvino.baselib.utils.SharePreUtils

/**
 * 播放器相关的本地存储（与 SharePreUtils 同一个文件）
 */
object SPUtils {
    private const val PLAY_POSITION = "play_position"
    private const val PLAY_MODE = "play_mode"

    private fun sp() = BaseApp.getInstance().getSharedPreferences(SharePreUtils.TAG, Context.MODE_PRIVATE)

    fun getString(key: String): String = SharePreUtils.getString(key)

    fun saveString(key: String, value: String) = SharePreUtils.saveString(key, value)

    fun getBool(key: String): Boolean = SharePreUtils.getBool(key)

    fun saveBool(key: String, value: Boolean) = SharePreUtils.saveBool(key, value)

    fun clear(key: String) = SharePreUtils.clear(key)

    /**
     * A missing key reads as 0. saveLong uses apply(), so the write reaches disk asynchronously.
     */
    fun getLong(key: String): Long = sp().getLong(key, 0L)

    fun saveLong(key: String, value: Long) = sp().edit().putLong(key, value).apply()

    /**
     * 当前播放歌曲在队列中的位置
     */
    fun getPlayPosition(): Int = SharePreUtils.getInt(PLAY_POSITION, 0)

    /**
     * The value may be -1 or stale; onCreate clamps it into -1..size-1 when restoring.
     */
    fun savePlayPosition(position: Int) = SharePreUtils.saveInt(PLAY_POSITION, position)

    /**
     * 播放模式
     */
    fun getPlayMode(): Int = SharePreUtils.getInt(PLAY_MODE, PlayQueueManager.PLAY_MODE_LOOP)

    fun savePlayMode(mode: Int) = SharePreUtils.saveInt(PLAY_MODE, mode)
}
