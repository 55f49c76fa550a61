/*
 * Click handler for an entry of ChargeFragment's officialSongList that passes the entry to
 * PlayObjUtils.getPlay, together with a callback chosen by the entry's type.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.IClickListener

class ChargeFragmentInitOfficialSongOnItemViewBindingClosure1x2(
    private val fragment: ChargeFragment,
    private val position: Int
) : IClickListener {
    override fun onClickView(view: View?) {
        // Type "5" entries go with "5" and OfficialAlbumCallback, which opens the album page.
        // Every other type goes with "0" and OfficialPlayCallback.
        if (fragment.officialSongList[position].type == "5") {
            PlayObjUtils.getPlay(
                fragment.officialSongList[position],
                "5",
                OfficialAlbumCallback(fragment, position))
        } else {
            PlayObjUtils.getPlay(
                fragment.officialSongList[position],
                "0",
                OfficialPlayCallback(fragment, position))
        }
    }
}
