/*
 * Feeds a ViewPager from a fixed fragment list, where each page object is the fragment's own root
 * view, placed straight into the pager container while the fragment stays in the manager.
 */
package com.norvino.baselib.adapter

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

class MyFragmentPagerAdapter(
    val fm: FragmentManager,
    val fragments: List<Fragment>
) : PagerAdapter() {

    override fun getCount(): Int = fragments.size

    override fun isViewFromObject(view: View, any: Any): Boolean = view == any

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = fragments[position]
        // 如果fragment没有被add到manager中就add一下，顺便也commit一下
        if (!fragment.isAdded) {
            val ft = fm.beginTransaction()
            ft.add(fragment, fragment.javaClass.name)
            ft.commitAllowingStateLoss()
            // Runs the add at once so the fragment builds its view before the view is read below.
            fm.executePendingTransactions()
        }
        // 如果它的parent是空的就要给它指定一个parent
        if (fragment.view?.parent == null) {
            container.addView(fragment.view)
        }
        // 这里报的 IllegalStateException 实际上就是这个方法带来的
        return fragment.requireView()
    }

    /**
     * Only the view is detached and the fragment stays added, so returning to the page reuses it.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(fragments[position].view)
    }
}
