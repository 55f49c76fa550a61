/*
 * Handles a click on one recommended item by packing the fragment's page number, the item position
 * and the bean's id as text into a Bundle, refilling the shared AESUtil.malbumList from the
 * fragment's album list, then opening RecomDynamicListActivity.
 */
package com.valravex.music.fragment

import android.os.Bundle
import android.view.View

import com.valravex.music.activity.RecomDynamicListActivity
import com.valravex.music.bean.RecomBean
import com.valravex.music.utils.AESUtil
import com.norvino.baselib.callback.IClickListener

class NewDynamicFragmentInitViewOnItemViewBindingClosure1x2 internal constructor(
    private val fragment: NewDynamicFragment,
    private val position: Int,
    private val bean: RecomBean
) : IClickListener {
    override fun onClickView(view: View?) {
        // 点击item事件
        val bundle = Bundle()
        bundle.putInt("pageNum", fragment.pageNum)
        bundle.putInt("position", position)
        bundle.putString("id", bean.id.toString())
        // Clearing first stops entries from an earlier click from piling up, and the list is
        // refilled before startActivity runs.
        AESUtil.malbumList.clear()
        AESUtil.malbumList.addAll(fragment.albumList)
        fragment.startActivity(RecomDynamicListActivity::class.java, bundle)
    }
}
