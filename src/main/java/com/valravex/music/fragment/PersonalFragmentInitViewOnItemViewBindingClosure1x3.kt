/*
 * Handles the "more" tap on a sheetList row. It opens the fragment's shared popup for that row,
 * and only when the popup is not already showing.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.bean.SingerBean
import com.norvino.baselib.callback.IClickListener

class PersonalFragmentInitViewOnItemViewBindingClosure1x3(private val fragment: PersonalFragment, private val position: Int) : IClickListener{
    override fun onClickView(view: View?) {
        //点击更多
        if (!fragment.popuplist!!.isShowing) {
            // The row position is stored on the fragment before the popup appears. This happens
            // only on this branch, so a tap while the popup is open leaves mposition unchanged.
            fragment.mposition = position
            fragment.popuplist?.puttext((fragment.sheetList[position] as SingerBean).visibility)
            fragment.popuplist?.showPopupWindow()
        }
    }
}
