/*
 * Handles a top-banner tap once a string result arrives. On "1" it opens the song detail screen
 * for the music held in the shared reference.
 */
package com.valravex.music.fragment.home

import android.os.Bundle
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.Music
import com.norvino.baselib.callback.OnCallback
import java.util.concurrent.atomic.AtomicReference

class HomeRecomFragmentInitTopBannerOnBannerClickClosure1x1(
    private val mdata: AtomicReference<Music?>,
    private val fragment: HomeRecomFragment
) : OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            val bundle = Bundle()
            // The reference is read when the callback runs, not when the listener is built. It
            // must hold a non-null Music by then, or !! throws.
            bundle.putString("id", mdata.get()!!.id.toString())
            bundle.putInt("position", -1)
            fragment.startActivity(MusicDetailActivity::class.java, bundle)
        }
    }
}
