/*
 * Stores a non-empty resolved path as the activity's videoUrl, calls initVideo and logs the URL. A
 * null or empty path is ignored.
 */
package com.valravex.music.activity.mv

import android.text.TextUtils
import com.blankj.utilcode.util.LogUtils
import com.norvino.baselib.callback.OnCallback

class MvActivityGetMvDetailOnSuccessClosure1x1x2(private val activity: MvActivity) : OnCallback<String>{

    override fun callback(t: String?) {
        if (!TextUtils.isEmpty(t)) {
            activity.videoUrl = t ?: ""
            activity.initVideo()
            LogUtils.e("====mv链接==" + activity.videoUrl)
        }
    }
}
