/*
 * Click handler for a ranking row: it passes the item at this row's position in rank2List to
 * PlayObjUtils.getPlay.
 */
package com.valravex.music.activity.music

import android.view.View
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener

class MusicRankingActivityInitViewOnItemViewBindingClosure2x1(private val activity: MusicRankingActivity, private val position: Int) : IClickListener {
    override fun onClickView(view: View?) {
        // RankingTwoCallback receives the same activity and position, so it can act on this row.
        PlayObjUtils.getPlay(activity.rank2List[position], "0", RankingTwoCallback(activity, position))
    }
}
