/*
 * For "1", stores the activity's music with DBRecentlyUtils.put using 2 and updates the play count
 * unless priceType is 1. Any other value, including null, releases the gsyPlayer.
 */
package com.valravex.music.activity.mv

import com.valravex.music.R
import com.valravex.music.custom.MyStandardGSYVideoPlayer
import com.valravex.music.db.DBRecentlyUtils
import com.norvino.baselib.callback.OnCallback

class MvActivityInitVideoOnStartPreparedClosure3x1(private val activity: MvActivity) : OnCallback<String> {

    override fun callback(t: String?) {
        if ("1" == t) {
            DBRecentlyUtils.put(activity.music, 2)
            // A null music also fails the priceType check, so updatePlayNum still runs.
            if (!(activity.music?.priceType == 1)) {
                activity.updatePlayNum()
            }
        } else {
            activity.findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).release()
        }
    }
}
