/*
 * Builds the home screen: a ViewPager of three child fragments paired with a MagicIndicator tab
 * strip titled from cates. initView creates the pages and the navigator and binds them, so that
 * swiping and tapping a tab stay in sync. initData paints the header background and sets this
 * fragment as click listener for the shortcut views. onClickView then sends three shortcuts to
 * pages 0–2 and the two icons to the search and song-recognition screens. The background colour is
 * applied again on every resume.
 */
package com.valravex.music.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.valravex.music.R
import com.valravex.music.activity.SearchDataActivity
import com.valravex.music.activity.SongRecognitionActivity
import com.valravex.music.custom.TabTransitionPagerTitleView
import com.valravex.music.fragment.home.HomeMvFragment
import com.valravex.music.fragment.home.HomeRadioStationFragment
import com.valravex.music.fragment.home.HomeRecomFragment
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * Bundle key that newInstance writes and onCreate reads back into param1.
 */
private const val ARG_PARAM1 = "param1"

class HomeFragment : BaseFragment(), IClickListener {
    private var param1: String? = null
    private var commonNavigator: CommonNavigator? = null
    /**
     * Must match cates in length and order: page i shows fragmentList[i] and its tab shows
     * cates[i].
     */
    private val fragmentList = ArrayList<Fragment>()
    private var fragmentPageAdapter: MyFragmentPagerAdapter? = null
    /**
     * Titles are resolved once, when this fragment instance is constructed.
     */
    private  var cates =  arrayListOf<String>(
        AppUtils.getString(R.string.comment_table4),
        AppUtils.getString(R.string.tips_home_personality),
        AppUtils.getString(R.string.tips_home_radio_station)
    )

    override fun layoutID(): Int {
        return R.layout.fragment_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun initView() {
        MyBarUtils.setTitleCL(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rlTitle), true)

        fragmentList.add(HomeMvFragment())
        fragmentList.add(HomeRecomFragment())
        fragmentList.add(HomeRadioStationFragment())
        fragmentPageAdapter = MyFragmentPagerAdapter(requireActivity().supportFragmentManager, fragmentList)
        requireView().findViewById<ViewPager>(R.id.vPager).adapter = fragmentPageAdapter

        // The navigator builds one tab view per title, and tapping a tab moves the pager to the
        // same index.
        commonNavigator = CommonNavigator(requireContext())
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            // Each tab is grey while unselected and uses StyleUtils.deftextColor() while selected.
            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val commonPagerTitleView = TabTransitionPagerTitleView(context)
                commonPagerTitleView.normalColor = Color.parseColor("#FF999999")
                commonPagerTitleView.selectedColor = StyleUtils.deftextColor()
                commonPagerTitleView.maxLines = 1
                commonPagerTitleView.text = cates[i]
                commonPagerTitleView.ellipsize = null
                commonPagerTitleView.setOnClickListener { requireView().findViewById<ViewPager>(R.id.vPager).setCurrentItem(i) }
                return commonPagerTitleView
            }

            override fun getCount(): Int {
                // The tab count follows cates, not fragmentList.
                return cates.size
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#2CB492"))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return null
            }
        }
        // With adjust mode off, each tab sizes to its own text instead of sharing the strip width
        // evenly.
        commonNavigator?.isAdjustMode = false
        requireView().findViewById<MagicIndicator>(R.id.magicView)?.navigator = commonNavigator
        requireView().findViewById<MagicIndicator>(R.id.magicView)?.isEnabled = false
        // Forwards the pager's scroll and page-selection events to the indicator, so the
        // highlighted tab follows swipes.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magicView), requireView().findViewById<ViewPager>(R.id.vPager))
        //默认选中推荐
        requireView().findViewById<ViewPager>(R.id.vPager).currentItem = 1
    }

    override fun initData() {
        updateBackgroundColor()

        requireView().findViewById<TextView>(R.id.tvMv).setOnClickListener(this)//最新MV
        requireView().findViewById<TextView>(R.id.tvRecom).setOnClickListener(this)//日推歌单
        requireView().findViewById<TextView>(R.id.tvRadioStation).setOnClickListener(this)//广播电台
        requireView().findViewById<ImageView>(R.id.imgSearch).setOnClickListener(this)//搜索
        requireView().findViewById<ImageView>(R.id.imgSong).setOnClickListener(this)//听歌识曲
        SharePreUtils.getBool(Constance.FLOAT_MODE.v1, true)
    }

    private fun updateBackgroundColor() {
        // Does nothing when the view is gone or has no R.id.constraint layout.
        if (null != view && requireView().findViewById<ConstraintLayout>(R.id.constraint) != null) {
            var color: Int = StyleUtils.defColor()
            // Rebuilding the colour from red, green and blue drops its alpha, so the background is
            // always opaque. For example, 0x80336699 becomes 0xFF336699.
            color = Color.rgb(Color.red(color), Color.green(color), Color.blue(color))
            requireView().findViewById<ConstraintLayout>(R.id.constraint).background = ColorFilterUtils.dynamicShape(color)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so a theme colour changed on another screen shows when the
        // user returns here.
        updateBackgroundColor()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Restores light status-bar mode each time the fragment is shown again.
        if (!hidden) {
            BarUtils.setStatusBarLightMode(requireActivity(), true)
        }
    }


    override fun onClickView(v: View?) {
        // The three text shortcuts select pages 0, 1 and 2 in fragmentList order. A null view or
        // any other id does nothing.
        when (v?.id) {
            R.id.tvMv -> requireView().findViewById<ViewPager>(R.id.vPager).currentItem = 0
            R.id.tvRecom -> requireView().findViewById<ViewPager>(R.id.vPager).currentItem = 1
            R.id.tvRadioStation -> requireView().findViewById<ViewPager>(R.id.vPager).currentItem = 2
            R.id.imgSearch -> {
                val bundle = Bundle()
                // Search opens with an empty name and index 0.
                bundle.putString("name", "")
                bundle.putInt("index", 0)
                startActivity(SearchDataActivity::class.java, bundle)
            }

            R.id.imgSong -> startActivity(SongRecognitionActivity::class.java)
        }
    }

    companion object {

        /**
         * newInstance stores param1 in the arguments Bundle, which onCreate reads back through
         * ARG_PARAM1.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            HomeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
