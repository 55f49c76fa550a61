/*
 * Turns a tap on one of the home recommendation category entries into navigation. The index
 * captured at construction picks which screen the fragment opens, and a new listener is built for
 * each entry.
 */
package com.valravex.music.fragment.home

import android.content.Intent
import android.view.View
import com.valravex.music.activity.home.CategoryActivity
import com.valravex.music.activity.home.RankListActivity
import com.valravex.music.activity.music.RankingMoreActivity
import com.valravex.music.activity.program.ProgramActivity
import com.valravex.music.activity.singer.SingerListActivity
import com.norvino.baselib.callback.IClickListener

class HomeRecomFragmentInitCateOnItemViewBindingClosure1x1(
    private val position: Int,
    private val fragment: HomeRecomFragment
) : IClickListener {
    override fun onClickView(view: View?) {
        // Positions outside 0 to 4 match no branch, so the click does nothing.
        when (position) {
            // Only this entry builds its own Intent, because it must carry the "type" extra of 1.
            // The other entries use the fragment's startActivity overload that takes a class.
            0 -> fragment.startActivity(
                Intent(
                    fragment.requireContext(),
                    RankingMoreActivity::class.java
                ).putExtra("type", 1)
            )
            1 -> {
                fragment.startActivity(SingerListActivity::class.java)
            }
            2 -> {
                fragment.startActivity(RankListActivity::class.java)
            }
            3 -> {
                fragment.startActivity(ProgramActivity::class.java)
            }
            4 -> {
                fragment.startActivity(CategoryActivity::class.java)
            }
        }
    }

}
