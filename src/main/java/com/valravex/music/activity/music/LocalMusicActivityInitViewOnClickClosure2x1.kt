/*
 * Deletes the track at the selected index: its download record, then its file if present, then on
 * the main thread its list entry, followed by an adapter refresh and rescan.
 */
package com.valravex.music.activity.music

import com.valravex.music.db.DBDownUtils
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 删除本地音频
 */
internal class LocalMusicActivityInitViewOnClickClosure2x1(
    private val activity: LocalMusicActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        DBDownUtils.remove(activity.musicList[activity.selectIndex].id)

        val file = File(activity.musicList[activity.selectIndex].musicLocalUrl ?: "")
        if (file.exists()) {
            file.delete()
        }

        // Adapter updates must happen on the main thread.
        withContext(Dispatchers.Main) {
            // 刷新适配器
            activity.musicList.removeAt(activity.selectIndex)
            activity.musicAdapter?.notifyDataSetChanged()
            activity.scanLocalMusic()
        }
    }
}
