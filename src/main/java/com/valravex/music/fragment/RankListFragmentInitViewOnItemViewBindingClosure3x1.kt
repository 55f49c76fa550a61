/*
 * Click listener for one rank-3 row. It passes that row's Music and "0" to PlayObjUtils.getPlay,
 * with a RankListFragment3PlayCallback for the same fragment and position to handle the reply.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.bean.Music
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener

class RankListFragmentInitViewOnItemViewBindingClosure3x1 internal constructor(private val fragment: RankListFragment, private val position: Int): IClickListener {
    override fun onClickView(view: View?) {
        PlayObjUtils.getPlay(fragment.rank3List[position] as Music,"0",
            RankListFragment3PlayCallback(fragment,position))
    }
}
