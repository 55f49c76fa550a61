/*
 * Click handler for a sheet-list row that opens the detail screen with the row's id as a string
 * and the app-wide user bean's id, which is empty when no bean is set.
 */
package com.valravex.music.fragment

import android.os.Bundle
import android.view.View
import com.valravex.music.MyApp
import com.valravex.music.activity.music.SongSheetDetailActivity
import com.norvino.baselib.callback.IClickListener

class MyMusicFragmentInitViewOnItemViewBindingClosure1x2(private val fragment: MyMusicFragment, private val position: Int) : IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putString("id", fragment.sheetList[position].id.toString())
        bundle.putString("userId", MyApp.userBean?.id ?: "")
        fragment.startActivity(SongSheetDetailActivity::class.java, bundle)
    }
}
