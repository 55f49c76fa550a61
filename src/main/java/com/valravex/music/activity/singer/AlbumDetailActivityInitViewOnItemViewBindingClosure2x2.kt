/*
 * Click listener for one album track row. It passes the track to PlayObjUtils with "10", and only
 * when the callback returns "1" does it open MvActivity. The track's mvId goes into the bundle as
 * a string under "id".
 */
package com.valravex.music.activity.singer

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback

class AlbumDetailActivityInitViewOnItemViewBindingClosure2x2(private val activity: AlbumDetailActivity, private val position: Int) : IClickListener {

    override fun onClickView(view: View?) {
        // The position is read again inside the callback, so musicList must still hold that index
        // when the callback runs.
        PlayObjUtils.getPlay(activity.musicList[position], "10", object : OnCallback<String> {
            override fun callback(t: String?) {
                if (t == "1") {
                    val bundle = Bundle()
                    bundle.putString("id", activity.musicList[position].mvId.toString())
                    activity.startActivity(MvActivity::class.java, bundle)
                }
            }
        })
    }
}
