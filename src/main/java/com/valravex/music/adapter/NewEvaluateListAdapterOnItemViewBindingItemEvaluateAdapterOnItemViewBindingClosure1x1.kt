/*
 * Long-press listener for a child reply row: it hands the reply's bean to the adapter's shared
 * popup and toggles the popup.
 */
package com.valravex.music.adapter

import android.view.View
import com.valravex.music.bean.ForumBean

class NewEvaluateListAdapterOnItemViewBindingItemEvaluateAdapterOnItemViewBindingClosure1x1(private val adapter: NewEvaluateListAdapter, private val item: ForumBean
) : View.OnLongClickListener {
    override fun onLongClick(v: View?): Boolean {
        // The popup is the one the adapter created on its latest bind; if it is null, nothing
        // happens.
        adapter.popupMusicDetail?.setdynamicId(item)
        adapter.popupMusicDetail?.let {
            if (it.isShowing) {
                it.dismiss()
            } else {
                it.showPopupWindow()
            }
        }
        return true
    }

}
