/*
 * Callback that opens MvActivity, only when handed the string "1", passing the detail activity's
 * current musicData mvId under the "id" key.
 */
package com.valravex.music.activity.music

import android.os.Bundle
import com.valravex.music.activity.mv.MvActivity
import com.norvino.baselib.callback.OnCallback

class MvPlayCallback(private val activity: MusicDetailActivity) : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            val bundle = Bundle()
            bundle.putString("id", activity.musicData?.mvId)
            activity.startActivity(MvActivity::class.java, bundle)
        }
    }
}
