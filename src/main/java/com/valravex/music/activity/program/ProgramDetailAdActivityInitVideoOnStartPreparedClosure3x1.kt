/*
 * Only the string "1" makes the activity call updatePlayNum. Any other value, null included,
 * releases the gsyPlayer view if it is found.
 */
package com.valravex.music.activity.program

import com.valravex.music.R
import com.valravex.music.custom.MyStandardGSYVideoPlayer
import com.norvino.baselib.callback.OnCallback

class ProgramDetailAdActivityInitVideoOnStartPreparedClosure3x1(private val activity: ProgramDetailAdActivity) : OnCallback<String> {

    override fun callback(t: String?) {
        if (t == "1") {
            activity.updatePlayNum()
        } else {
            activity.findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer)?.release()
        }
    }

}
