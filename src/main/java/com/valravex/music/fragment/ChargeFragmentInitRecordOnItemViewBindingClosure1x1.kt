/*
 * Click handler for an entry of ChargeFragment's chooseList that passes the entry to
 * PlayObjUtils.getPlay, together with a callback picked by the entry's type.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener

class ChargeFragmentInitRecordOnItemViewBindingClosure1x1(
    private val fragment: ChargeFragment,
    private val position: Int
) : IClickListener {
    override fun onClickView(view: View?) {
        // Type "5" uses mode "5" with RecordAlbumCallback, and any other type uses mode "0" with
        // RecordPlayCallback.
        if (fragment.chooseList[position].type == "5") {
            PlayObjUtils.getPlay(
                fragment.chooseList[position],
                "5",
                RecordAlbumCallback(fragment, position))
        } else {
            PlayObjUtils.getPlay(
                fragment.chooseList[position],
                "0",
                RecordPlayCallback(fragment, position))
        }
    }
}
