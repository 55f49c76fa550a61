/*
 * Shows four history pages in a ViewPager under a MagicIndicator title strip, and clears the
 * history of the page in view on request. initView builds the title list, the fragment list and
 * the navigator. Their entries must stay in the same order, because the title index, the pager
 * position and the fragment index are used as the same number. A page listener stores the current
 * position in pageIndex. The clear dialog later uses that value both to choose the database
 * category and to choose which fragment to empty.
 */
package com.valravex.music.activity.personal

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.personal.HistoryAlbumFragment
import com.valravex.music.fragment.personal.HistoryRadioStationFragment
import com.valravex.music.fragment.personal.RecentlyMvFragment
import com.valravex.music.fragment.search.SearchMusicFragment
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_recently_played.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RecentlyPlayedActivity : BaseActivity(), IClickListener {

    private val fragments = ArrayList<Fragment>()
    private var pagerAdapter: MyFragmentPagerAdapter? = null
    /**
     * Tab titles, in the same order as fragments; the navigator takes its tab count from this
     * list, not from fragments.
     */
    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    /**
     * Position of the selected page, set by onPageSelected; it starts at 0, which matches the
     * pager's first page before any swipe.
     */
    private var pageIndex: Int = 0

    override fun layoutID(): Int {
        return  R.layout.activity_recently_played
    }

    // 因为上面定义成了 var ，所以可以再初始化位置初始化。
    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // Index i of this list labels fragments[i], so the order of these titles must match the
        // order of the fragments added below.
        cates = arrayListOf(resources.getString(R.string.tips_music),resources.getString(R.string.coating_table3),resources.getString(R.string.coating_table4),resources.getString(R.string.coating_table5))
        fragments.add(SearchMusicFragment.newInstance(1))
        fragments.add(RecentlyMvFragment.newInstance(0))
        fragments.add(HistoryAlbumFragment.newInstance(0))
        fragments.add(HistoryRadioStationFragment.newInstance(1))
        // The adapter gets the same list that the dialog callback later indexes by pageIndex to
        // reach the page on screen.
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager,fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        // Adjust mode makes the titles share the width of the strip instead of scrolling.
        commonNavigator!!.isAdjustMode = true
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return cates.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val commonPagerTitleView = ColorTransitionPagerTitleView(context)
                commonPagerTitleView.normalColor = Color.parseColor("#999999")
                commonPagerTitleView.selectedColor = Color.parseColor("#2CB492")
                commonPagerTitleView.textSize = 14f
                commonPagerTitleView.text = cates[index]
                commonPagerTitleView.ellipsize = null
                // 点击处理
                commonPagerTitleView.setOnClickListener { vPager.currentItem = index }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#2CB492"))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        mTab.navigator = commonNavigator
        mTab.isEnabled = false
        // Links the indicator to the pager's scroll and selection events so that the line and the
        // title colors follow swipes.
        ViewPagerHelper.bind(mTab,vPager)
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                pageIndex = position
            }

        })
    }

    override fun initData() {
        // Both title bar buttons are handled in onClickView below.
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightImg -> {
                // The callback receives the dialog choice; only a value of 1 clears, so null or
                // any other value leaves the history untouched.
                CustomDialog.showBaseView(this,resources.getString(R.string.alert_clear_content),object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        // Yes
                        if (t == 1) {
                            // The category key is the page position plus one, as text: page 0
                            // clears "1" and page 3 clears "4". The stored rows are removed first,
                            // and then the matching fragment is told to drop what it shows.
                            DBRecentlyUtils.removeAll((pageIndex + 1).toString())
                            when (pageIndex) {
                                // Each cast relies on fragments holding these types at these
                                // indices, as added in initView; a pageIndex outside 0–3 matches
                                // no branch.
                                0 -> (fragments[0] as SearchMusicFragment).clearAll()
                                1 -> (fragments[1] as RecentlyMvFragment).clearAllData()
                                2 -> (fragments[2] as HistoryAlbumFragment).clearAllData()
                                3 -> (fragments[3] as HistoryRadioStationFragment).clearAllData()
                            }
                        }
                    }

                })
            }
        }
    }

}
