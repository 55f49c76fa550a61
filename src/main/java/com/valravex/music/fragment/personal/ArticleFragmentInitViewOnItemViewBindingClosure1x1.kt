/*
 * Handles a click on one recommendation item by packing the fragment's current page number, the
 * item's position and its id as a string into a Bundle. It then fills the shared
 * AESUtil.malbumList from the fragment's album list and opens RecomDynamicListActivity with that
 * Bundle.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View

import com.valravex.music.activity.RecomDynamicListActivity
import com.valravex.music.bean.RecomBean
import com.valravex.music.utils.AESUtil
import com.norvino.baselib.callback.IClickListener

class ArticleFragmentInitViewOnItemViewBindingClosure1x1(
    private val articleFragment: ArticleFragment,
    private val position: Int,
    private val bean: RecomBean
) :
    IClickListener {
    override fun onClickView(view: View?) {
        val bundle = Bundle()
        bundle.putInt("pageNum", articleFragment.pageNum)
        bundle.putInt("position", position)
        bundle.putString("id", bean.id.toString())
        // Clearing before addAll replaces the shared list's contents, so entries left from an
        // earlier click are not kept alongside the fragment's current albums.
        AESUtil.malbumList.clear()
        AESUtil.malbumList.addAll(articleFragment.albumList)
        articleFragment.startActivity(
            RecomDynamicListActivity::class.java, bundle
        )
    }
}
