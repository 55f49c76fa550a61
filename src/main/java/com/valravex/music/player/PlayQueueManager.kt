/*
 * Holds the persisted play mode and computes neighbouring queue positions; PlayerService calls
 * these whenever it picks the next or previous song.
 */
package com.valravex.music.player

import com.valravex.music.event.PlayModeEvent
import org.greenrobot.eventbus.EventBus
import kotlin.random.Random

/**
 * 播放模式：0 顺序播放（列表循环），1 单曲循环，2 随机播放
 */
object PlayQueueManager {
    const val PLAY_MODE_LOOP = 0
    const val PLAY_MODE_REPEAT = 1
    const val PLAY_MODE_RANDOM = 2

    fun getPlayModeId(): Int = SPUtils.getPlayMode()

    /**
     * 切换到下一个播放模式
     */
    fun updatePlayMode(): Int {
        // Cycles 0 → 1 → 2 → 0, then saves the mode and posts PlayModeEvent.
        val mode = (getPlayModeId() + 1) % 3
        SPUtils.savePlayMode(mode)
        EventBus.getDefault().post(PlayModeEvent())
        return mode
    }

    /**
     * 下一首的位置（单曲循环下手动切歌也按顺序走）
     */
    fun getNextPosition(total: Int, current: Int): Int {
        if (total <= 1) return 0
        if (getPlayModeId() == PLAY_MODE_RANDOM) return randomPosition(total, current)
        // Loop and single-repeat both wrap around: with 5 songs, the next of 4 is 0 and the
        // previous of 0 is 4.
        return if (current + 1 >= total) 0 else current + 1
    }

    /**
     * 上一首的位置
     */
    fun getPreviousPosition(total: Int, current: Int): Int {
        if (total <= 1) return 0
        if (getPlayModeId() == PLAY_MODE_RANDOM) return randomPosition(total, current)
        return if (current - 1 < 0) total - 1 else current - 1
    }

    // 随机取一首，不与当前重复
    private fun randomPosition(total: Int, current: Int): Int {
        // nextInt(total - 1) leaves out one slot, and draws at or past current shift up by one.
        // For total 5 and current 2, draws 0..3 map to 0, 1, 3, 4.
        val position = Random.nextInt(total - 1)
        return if (position >= current) position + 1 else position
    }
}
