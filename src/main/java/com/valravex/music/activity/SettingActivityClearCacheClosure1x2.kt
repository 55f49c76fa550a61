/*
 * Suspend function object that reports a finished cache clear, reading the deleted size from a
 * shared reference.
 */
package com.valravex.music.activity

import com.blankj.utilcode.util.ToastUtils
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * 显示清除缓存成功
 */
internal class SettingActivityClearCacheClosure1x2(
    private val activity: SettingActivity,
    private val deletedSize: AtomicReference<Long?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Zeroes the activity's stored total to match the label.
        activity.totalCacheSize = 0L
        activity.tvTime?.text = "缓存0kb"
        // A null deleted size is formatted as 0L.
        ToastUtils.showShort("已清除缓存 ${activity.formatFileSize(deletedSize.get() ?: 0L)}")
    }
}
