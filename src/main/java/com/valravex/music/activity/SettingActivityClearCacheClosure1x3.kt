/*
 * Suspend function object that reports a failed cache clear with a short toast, ignoring its
 * scope.
 */
package com.valravex.music.activity

import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.CoroutineScope

/**
 * 显示清除缓存失败
 */
internal class SettingActivityClearCacheClosure1x3 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ToastUtils.showShort("清除缓存失败")
    }
}
