/*
 * Suspend function object that reports a failed cache size calculation by resetting the size label
 * and showing a toast.
 */
package com.valravex.music.activity

import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.CoroutineScope

/**
 * 显示缓存计算失败
 */
internal class SettingActivityCalculateCacheSizeClosure1x3(
    private val activity: SettingActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With a null tvTime, only the toast shows.
        activity.tvTime?.text = "缓存0kb"
        ToastUtils.showShort("计算缓存大小失败")
    }
}
