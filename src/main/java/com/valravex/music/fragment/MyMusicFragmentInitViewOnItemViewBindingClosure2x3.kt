/*
 * Click handler for a collect-list row that picks the detail screen by the row's type and passes
 * the row's id, or an empty string when the id is null.
 */
package com.valravex.music.fragment

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.home.OfficialSongDetailActivity
import com.valravex.music.activity.music.SheetDetailActivity
import com.norvino.baselib.callback.IClickListener

class MyMusicFragmentInitViewOnItemViewBindingClosure2x3(private val fragment: MyMusicFragment, private val position: Int) : IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putString("id", fragment.collectList[position].id ?: "")
        // A null type gives null here, so it goes to the sheet branch; for example, type 2 opens
        // the official screen with only the id, and type 1 adds userId.
        if (fragment.collectList[position].type?.toInt() == 2) {
             fragment.startActivity(OfficialSongDetailActivity::class.java,bundle)
        } else {
            bundle.putString("userId", fragment.collectList[position].userId ?: "")
            fragment.startActivity(SheetDetailActivity::class.java, bundle)
        }
    }
}
