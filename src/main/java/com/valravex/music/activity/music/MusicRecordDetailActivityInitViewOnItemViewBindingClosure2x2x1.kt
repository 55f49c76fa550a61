/*
 * Callback that, when the result is exactly "1", opens MvActivity with the mvId of the musicList
 * item at the captured position; any other result, null included, does nothing.
 */
package com.valravex.music.activity.music

import android.os.Bundle
import com.valravex.music.activity.mv.MvActivity
import com.norvino.baselib.callback.OnCallback

class MusicRecordDetailActivityInitViewOnItemViewBindingClosure2x2x1(private val activity: MusicRecordDetailActivity, private val position: Int) : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            val bundle = Bundle()
            bundle.putString("id", activity.musicList[position].mvId)
            activity.startActivity(MvActivity::class.java, bundle)
        }
    }
}
