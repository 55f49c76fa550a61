/*
 * Click handler that opens RecomDynamicListActivity with the current page number, the item
 * position and its id. It also shares the activity's albumList through the static
 * AESUtil.malbumList.
 */
package com.valravex.music.activity.personal

import android.os.Bundle
import android.view.View

import com.valravex.music.activity.RecomDynamicListActivity
import com.valravex.music.bean.RecomBean
import com.valravex.music.utils.AESUtil
import com.norvino.baselib.callback.IClickListener

class PersonalMainActivityInitDataOnItemViewBindingClosure4x2(
    private val activity: PersonalMainActivity
    ,private val position: Int
    ,private val bean1: RecomBean
) : IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putInt("pageNum",activity.pageNum)
        bundle.putInt("position",position)
        bundle.putString("id",bean1.getId().toString())
        // Clearing first makes the shared list hold only this activity's albums. This must happen
        // before startActivity so the new screen reads the filled list.
        AESUtil.malbumList.clear()
        AESUtil.malbumList.addAll(activity.albumList)
        activity.startActivity(RecomDynamicListActivity::class.java,bundle)
    }

}
