/*
 * Shows a singer's works in three swipeable pages, each page a fragment built with the singer id
 * taken from the intent. initView builds the fragments, the tab navigator and the pager, and ties
 * them together. initData starts a statistics request, and its success handler caches the results
 * in statisticsList and sets tvNum for the visible page. The page-change listener then refills
 * tvNum from that cache whenever the user switches pages, without sending a new request.
 */
package com.valravex.music.activity.musician

import android.content.Context
import android.graphics.Color
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.StatisticsBean
import com.valravex.music.fragment.search.SearchMusicFragment
import com.valravex.music.fragment.works.AlbumListFragment
import com.valravex.music.fragment.works.WorksMvFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import android.view.View
import kotlinx.android.synthetic.main.activity_my_works.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class MyWorksActivity : BaseActivity(), IClickListener {
    private var commonNavigator: CommonNavigator? = null
    private var pagerAdapter: MyFragmentPagerAdapter? = null
    private val fragments = ArrayList<Fragment>()
    /**
     * Tab titles, kept in the same order as fragments so that title index i maps to fragment i.
     */
    private lateinit var cates: List<String>
    var singerId = ""
    /**
     * Statistics from the last successful request. onPageSelected reads them, so switching pages
     * needs no new request.
     */
    private var statisticsList = ArrayList<StatisticsBean>()

    override fun initView() {
        val titleView: TitleView = findViewById(R.id.titleView)
        MyBarUtils.setTitle(this, true, titleView)
        val bundle = intent.extras
        // A missing extras bundle or id leaves singerId empty, and that empty id is still passed
        // to all three fragments.
        singerId = bundle?.getString("id") ?: ""
        cates = arrayListOf(
            resources.getString(R.string.comment_table1),
            resources.getString(R.string.comment_table4),
            resources.getString(R.string.coating_table4)
        )
        fragments.add(SearchMusicFragment.newInstance(10, singerId))
        fragments.add(WorksMvFragment.newInstance("", singerId))
        fragments.add(AlbumListFragment.newInstance("", singerId))
        // The fragment order here must match the cates order, because tapping a title selects the
        // pager item at the same index.
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        commonNavigator?.isAdjustMode = true
        val commonNavigatorAdapter: CommonNavigatorAdapter = object : CommonNavigatorAdapter() {
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor =
                    Color.parseColor("#2CB492")
                simplePagerTitleView.textSize = 14F
                simplePagerTitleView.text = cates[index]
                simplePagerTitleView.ellipsize = null
                // Tapping a title moves the pager to that index, which in turn fires
                // onPageSelected below.
                simplePagerTitleView.setOnClickListener { view: View? -> vPager!!.currentItem = index }
                return simplePagerTitleView
            }

            override fun getCount(): Int {
                // The count comes from cates, giving three titles for the three fragments.
                return cates.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#2CB492"))
                indicator.lineWidth = SizeUtils.dp2px(17f).toFloat()
                // MODE_EXACTLY draws the indicator line at the fixed 17dp width rather than
                // stretching it to the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                return indicator
            }
        }
        commonNavigator?.adapter = commonNavigatorAdapter
        mTab?.navigator = commonNavigator
        mTab?.isEnabled = false
        // Binding forwards the pager's scroll and selection events to mTab, so the indicator line
        // and the title colors follow swipes.
        ViewPagerHelper.bind(mTab, vPager)
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // The page index maps to a statistics type: page 0 to "0", page 1 to "2", page 2 to
            // "1". If no bean has the matching type, tvNum keeps its earlier text, and if several
            // match, the last one wins.
            override fun onPageSelected(position: Int) {
                for (bean in statisticsList) {
                    // A null count shows as 0. For example, a type "0" bean with no number on page
                    // 0 shows "0首 付费/VIP 歌曲".
                    val number = if (bean.number != null) bean.number else "0"
                    when (position) {
                        0 -> {
                            if (bean.type == "0") {
                                tvNum.text = java.lang.String.format("%s首 付费/VIP 歌曲", number)
                            }
                        }
                        1 -> {
                            if (bean.type == "2") {
                                tvNum.text = java.lang.String.format("%s首 付费/VIP MV", number)
                            }
                        }
                        2 -> if (bean.type == "1") {
                            tvNum.text = java.lang.String.format("%s首 付费/VIP MV", number)
                        }
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    override fun layoutID(): Int {
        return R.layout.activity_my_works
    }

    override fun initData() {
        // The statistics load asynchronously, and until onSuccess fills statisticsList, page
        // changes leave tvNum untouched.
        getIncomeStatisticsList()
        titleView.btnBack.setOnClickListener(this)
    }

    /**
     * 作品统计列表
     */
    private fun getIncomeStatisticsList() {
        HttpRequest.send(
            HttpManager.request().getWorksStatisticsList(),
            object : BaseObservableSubscriber<ResultBean<MutableList<StatisticsBean>?>>() {
                override fun onSuccess(t: ResultBean<MutableList<StatisticsBean>?>) {
                    if (t.isSuccess) {
                        // Clearing first makes a repeated request replace the cache rather than
                        // append to it. Null data leaves the cache empty.
                        statisticsList.clear()
                        if (t.data != null) {
                            for (bean in t.data!!) {
                                statisticsList.add(bean)
                            }
                        }
                        for (bean in statisticsList) {
                            // This reads the page that is visible when the response arrives, so
                            // tvNum matches the current tab without waiting for a swipe.
                            val position = vPager.currentItem
                            val number = if (bean.number != null) bean.number else "0"
                            // This uses the same page-to-type mapping as onPageSelected. For
                            // example, on page 2 a bean with type "1" and number "3" shows "3张
                            // 付费/VIP MV".
                            when (position) {
                                0 -> {
                                    if (bean.type == "0") {
                                        tvNum.text =
                                            java.lang.String.format("%s首 付费/VIP 歌曲", number)
                                    }
                                }
                                1 -> {
                                    if (bean.type == "2") {
                                        tvNum.text = java.lang.String.format("%s个 付费/VIP MV", number)
                                    }
                                }
                                2 -> if (bean.type == "1") {
                                    tvNum.text =
                                        java.lang.String.format("%s张 付费/VIP MV", number)
                                }
                            }
                        }
                    } else {
                        // A non-success result only shows the server message, and the cache is
                        // already cleared only on success, so the old statisticsList stays.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // On failure the message is toasted, and both statisticsList and tvNum stay as
                    // they were.
                    ToastUtils.showShort(t)
                }
            })
    }

    override fun onClickView(v: View?) {
        // Only the title bar's back button closes the screen; any other view passed here is
        // ignored.
        if (v?.id == R.id.btnBack) {
            finish()
        }
    }
}
