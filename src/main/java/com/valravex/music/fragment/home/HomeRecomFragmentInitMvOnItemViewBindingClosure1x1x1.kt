/*
 * After an MV item is tapped, this string callback opens the MV screen only when the result is
 * "1". It passes the id of the tapped item from the fragment's MV list.
 */
package com.valravex.music.fragment.home

import android.os.Bundle
import com.valravex.music.activity.mv.MvActivity
import com.norvino.baselib.callback.OnCallback

class HomeRecomFragmentInitMvOnItemViewBindingClosure1x1x1(private val fragment: HomeRecomFragment, private val position: Int) :
    OnCallback<String> {
    override fun callback(t: String?) {
        if (t == "1") {
            val bundle = Bundle()
            bundle.putString("id", fragment.mvAreaList[position].id.toString())
            fragment.startActivity(MvActivity::class.java, bundle)
        }
    }
}
