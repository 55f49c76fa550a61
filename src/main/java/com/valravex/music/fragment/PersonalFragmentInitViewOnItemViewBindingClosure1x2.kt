/*
 * Handles a tap on a row of the fragment's sheetList. It opens SongSheetDetailActivity and passes
 * two extras: the row's id as text and the signed-in user's id.
 */
package com.valravex.music.fragment

import android.os.Bundle
import android.view.View
import com.valravex.music.MyApp
import com.valravex.music.activity.music.SongSheetDetailActivity
import com.valravex.music.bean.SingerBean
import com.norvino.baselib.callback.IClickListener

class PersonalFragmentInitViewOnItemViewBindingClosure1x2(private val fragment: PersonalFragment, private val position: Int) : IClickListener{
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putString("id",(fragment.sheetList[position] as SingerBean).id.toString())
        // Puts an empty string here when no user bean is present, so the extra is always a
        // non-null string.
        bundle.putString("userId",MyApp.getUserBean()?.id ?: "")
        fragment.startActivity(SongSheetDetailActivity::class.java, bundle)
    }
}
