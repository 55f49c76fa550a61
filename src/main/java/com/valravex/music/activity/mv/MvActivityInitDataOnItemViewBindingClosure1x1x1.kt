/*
 * Triggers the activity's getMvDetail only when the value is exactly "1"; null or any other value
 * does nothing.
 */
package com.valravex.music.activity.mv

import com.norvino.baselib.callback.OnCallback

class MvActivityInitDataOnItemViewBindingClosure1x1x1(private val activity: MvActivity) : OnCallback<String> {

    override fun callback(t: String?) {
        if (t == "1") {
            activity.getMvDetail()
        }
    }
}
