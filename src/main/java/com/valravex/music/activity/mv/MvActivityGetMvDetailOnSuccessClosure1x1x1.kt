/*
 * Receives a string from an earlier step of the MV detail load, and if it is non-empty stores and
 * logs it as the activity's adUrl. In both branches the music file is then resolved through
 * PlayObjUtils.getDynamicPath, so adUrl is set before videoUrl and initVideo.
 */
package com.valravex.music.activity.mv

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.bean.Music
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.OnCallback

class MvActivityGetMvDetailOnSuccessClosure1x1x1(private val activity: MvActivity, private val music: Music) : OnCallback<String> {

    override fun callback(t: String?) {
        if (!TextUtils.isEmpty(t)) {
            activity.adUrl = t ?: ""
            LogUtils.e("====ad链接==" + activity.adUrl)
            PlayObjUtils.getDynamicPath(music.file, object : OnCallback<String> {
                override fun callback(t: String?) {
                    // A null or empty path leaves videoUrl unchanged and skips initVideo.
                    if (!TextUtils.isEmpty(t)) {
                        activity.videoUrl = t ?: ""
                        activity.initVideo()
                        LogUtils.e("====mv链接==" + activity.videoUrl)
                    }
                }
            })
        } else {
            // This is the same resolution as above, and adUrl keeps whatever value it already had.
            PlayObjUtils.getDynamicPath(music.file, object : OnCallback<String> {
                override fun callback(t: String?) {
                    if (!TextUtils.isEmpty(t)) {
                        activity.videoUrl = t ?: ""
                        activity.initVideo()
                        LogUtils.e("====mv链接==" + activity.videoUrl)
                    }
                }
            })
        }
    }

}
