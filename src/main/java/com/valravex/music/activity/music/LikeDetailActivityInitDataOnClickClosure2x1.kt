/*
 * Downloads the activity's currently selected track when the choice string is "1"; any other
 * value, including null, does nothing.
 */
package com.valravex.music.activity.music

import com.valravex.music.bean.Music
import com.valravex.music.utils.FileUtils
import com.norvino.baselib.callback.OnCallback

class LikeDetailActivityInitDataOnClickClosure2x1(private val activity: LikeDetailActivity) : OnCallback<String> {
    override fun callback(callback: String?) {
        // "1" means the download option was chosen
        if (callback == "1") {
            // selectIndex must already be set by the row click listener; the download's own
            // callback is empty, so no result comes back here.
            FileUtils.downloadMusic(activity.radioList.get(activity.selectIndex) as Music, object : OnCallback<String> {
                override fun callback(callback: String?) {
                }
            })
        }
    }
}
