/*
 * Given a non-null URL, stores it on programList at programPage and in videoUrl, then plays it
 * through playNext; null does nothing.
 */
package com.valravex.music.activity.program

import com.norvino.baselib.callback.OnCallback

class ProgramDetailAdActivityInitVideoOnAutoCompleteClosure3x1(private val activity: ProgramDetailAdActivity) : OnCallback<String> {

    override fun callback(t: String?) {
        if (t != null) {
            activity.programList[activity.programPage].file = t
            activity.videoUrl = t
            activity.playNext(activity.videoUrl)
        }
    }

}
