/*
 * Handles a tap on a collectList row and picks the detail screen from the row's type. A type of
 * exactly 2 opens OfficialSongDetailActivity with only the id. Any other value, including null,
 * opens SheetDetailActivity with both the id and the owner's userId.
 */
package com.valravex.music.fragment

import android.os.Bundle
import android.view.View
import com.valravex.music.activity.home.OfficialSongDetailActivity
import com.valravex.music.activity.music.SheetDetailActivity
import com.valravex.music.bean.SingerBean
import com.norvino.baselib.callback.IClickListener

class PersonalFragmentInitViewOnItemViewBindingClosure2x3(private val fragment: PersonalFragment,private val position: Int) : IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        // A null id becomes an empty string, so the bundle always holds a string under "id".
        bundle.putString("id",(fragment.collectList[position] as SingerBean).id ?: "")
        val type = (fragment.collectList[position] as SingerBean).type
        // For example, type 2 takes this branch. A type of null or 1 goes to the else branch.
        if (type != null && type == 2) {//type==2 官方歌单
            fragment.startActivity(
                OfficialSongDetailActivity::class.java,
                bundle
            )
        } else {
            bundle.putString("userId",(fragment.collectList[position] as SingerBean).userId ?: "")
            fragment.startActivity(SheetDetailActivity::class.java, bundle)
        }
    }
}
