/*
 * Lays out seven fragment pages under a scrollable row of titles bound to a ViewPager. initView
 * fills cates and fragments in matching order, so title i always opens fragments[i]. The navigator
 * adapter reads cates for its count and text, and ViewPagerHelper keeps the indicator in step with
 * swipes. initData only wires the back button to onClickView, which finishes the screen.
 */
package com.valravex.music.activity.personal

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.fragment.app.Fragment

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.fragment.personal.CoatingAlbumFragment
import com.valravex.music.fragment.personal.CoatingMusicFragment
import com.valravex.music.fragment.personal.CoatingNetworkFragment
import com.valravex.music.fragment.personal.CoatingOrderFragment
import com.valravex.music.fragment.personal.CoatingProgramFragment
import com.valravex.music.fragment.personal.CoatingSongSheetFragment
import com.valravex.music.fragment.personal.RecentlyMvFragment
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_my_coating.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**我的购买*/
class MyCoatingActivity : BaseActivity(), IClickListener {
    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    private lateinit var pagerAdapter: MyFragmentPagerAdapter
    val fragments: ArrayList<Fragment> = ArrayList()

    override fun layoutID(): Int {
        return R.layout.activity_my_coating
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = resources.getString(R.string.my_coating_title)
        // Seven titles: the first is a literal and the rest come from string resources, two of
        // them reusing the comment_table2 and comment_table3 entries.
        cates = arrayListOf(
            "会员",
            resources.getString(R.string.coating_table2),
            resources.getString(R.string.coating_table3),
            resources.getString(R.string.coating_table4),
            resources.getString(R.string.coating_table5),
            resources.getString(R.string.comment_table2),
            resources.getString(R.string.comment_table3)
        )
        // 参数为标签号（专辑 4 按 albumId 跳转）；视频 2、节目 1 为已购模式
        fragments.add(CoatingOrderFragment.newInstance("1"))
        fragments.add(CoatingMusicFragment.newInstance("2"))
        fragments.add(RecentlyMvFragment.newInstance(2))
        fragments.add(CoatingAlbumFragment.newInstance("4"))
        fragments.add(CoatingNetworkFragment.newInstance("5"))
        fragments.add(CoatingProgramFragment.newInstance(1))
        fragments.add(CoatingSongSheetFragment.newInstance("7"))
        // The order of fragments is the page order; MyFragmentPagerAdapter gets the list exactly
        // as built here.
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        // Adjust mode off: with seven titles the row scrolls and each title keeps its own width
        // instead of sharing the screen evenly.
        commonNavigator!!.isAdjustMode = false
        commonNavigator!!.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The count comes from cates, not fragments, so both lists need seven entries for
                // every title to have a page.
                return cates.size
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#2CB492")
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.text = cates[i]
                // No ellipsis, so long titles are shown in full, which the scrolling row set above
                // allows for.
                simplePagerTitleView.ellipsize = null
                // Tapping title i selects page i of the pager.
                simplePagerTitleView.setOnClickListener { vPager.currentItem = i }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#2CB492"))
                // Wrap-content mode sizes the underline to the title text.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        mTab.navigator = commonNavigator
        // Binding drives the indicator from page scroll events, so swipes move the highlight too.
        ViewPagerHelper.bind(mTab, vPager)
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }
}
