/*
 * Click handler for a category item in ChargeFragment that opens BestsellerActivity only when the
 * item sits at position 0. Clicks at other positions do nothing.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.activity.BestsellerActivity
import com.norvino.baselib.callback.IClickListener

class ChargeFragmentInitCateOnItemViewBindingClosure1x1(
    private val position: Int,
    private val fragment: ChargeFragment
) : IClickListener {
    override fun onClickView(view: View?) {
        if (position == 0) {
            fragment.startActivity(BestsellerActivity::class.java)
        }
    }
}
