/*
 * Adapts a callback to a suspend lambda: when a coroutine invokes it, the file's path goes to the
 * callback and the scope is ignored.
 */
package com.valravex.music.utils

import com.norvino.baselib.callback.OnCallback
import java.io.File
import kotlinx.coroutines.CoroutineScope

// 回调下载后的歌词文件路径
internal class FileUtilsDownloadOnSuccessClosure1x1x1x1(
    private val onCallback: OnCallback<String>,
    private val path: File
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        onCallback.callback(path.path)
    }
}
