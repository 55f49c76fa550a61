/*
 * Handles a tap on a sheetList row by passing that row's id, as text, and its position to the
 * fragment's settopsheet.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.bean.SingerBean
import com.norvino.baselib.callback.IClickListener

class PersonalFragmentInitViewOnItemViewBindingClosure1x4(private val fragment: PersonalFragment, private val position: Int) : IClickListener {
    override fun onClickView(view: View?) {
        val singerBean = fragment.sheetList[position] as SingerBean
        fragment.settopsheet(singerBean.id.toString(), position)
    }
}
