/*
 * Opens the radio station detail screen for the station at the captured index in the fragment's
 * list. Unlike the song and MV callbacks, it opens the screen directly, with no string result to
 * check first.
 */
package com.valravex.music.fragment.home

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.detail.RadioStationDetailActivity
import com.norvino.baselib.callback.IClickListener

class HomeRecomFragmentInitRadioOnItemViewBindingClosure1x1(
    private val fragment: HomeRecomFragment,
    private val position: Int
) : IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putString(
            "id",
            fragment.radioStationList[position].id.toString()
        )
        fragment.startActivity(RadioStationDetailActivity::class.java, bundle)
    }

}
