/*
 * Deletes every track in delMap: its download record and, when present, its local file, then on
 * the main thread calls edit and rescans the local music.
 */
package com.valravex.music.activity.music

import com.valravex.music.db.DBDownUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除选中的音频
 */
internal class LocalMusicActivityOnClickViewCallbackClosure1x1(
    private val activity: LocalMusicActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.delMap.forEach { (_, value) ->
            DBDownUtils.remove(value.id)
            val file = File(value.musicLocalUrl ?: "")
            if (file.exists()) {
                file.delete()
            }
        }

        // Runs after every deletion above finishes, on the main thread for UI work.
        withContext(Dispatchers.Main) {
            // 重新扫描本地音频
            activity.edit()
            activity.scanLocalMusic()
        }
    }
}
