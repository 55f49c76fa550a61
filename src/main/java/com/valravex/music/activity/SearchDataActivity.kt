/*
 * Hosts the search results screen: a ViewPager of four fragments under a tab strip, plus a search
 * box that runs new searches in place. initView reads the initial term and starting tab from the
 * intent, builds the fragments and binds the tab strip to the pager; fragments can read the
 * current term through getSearchContent. A new search is saved to history, stored in searchContent
 * and posted as EventBean 30 on the default EventBus, without calling the fragments directly.
 */
package com.valravex.music.activity

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.KeyboardUtils
import com.valravex.music.R
import com.valravex.music.bean.HistoryBean
import com.valravex.music.db.DBHistoryUtils
import com.valravex.music.event.EventBean
import com.valravex.music.fragment.personal.SearchAllFragment
import com.valravex.music.fragment.search.SearchMusicFragment
import com.valravex.music.fragment.search.SearchRadioStationFragment
import com.valravex.music.fragment.search.SearchSingerFragment
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_search_data.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus

/**
 * 搜索结果：全部、歌曲、歌手、电台
 */
class SearchDataActivity : BaseActivity(), IClickListener {
    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    private var pagerAdapter: MyFragmentPagerAdapter? = null
    private val fragments = ArrayList<Fragment>()

    // 当前搜索词
    @get:JvmName("searchContentValue")
    var searchContent = ""
        private set

    fun getSearchContent(): String = searchContent

    override fun onClick(view: View?) {
        super<IClickListener>.onClick(view)
    }

    override fun layoutID(): Int {
        return R.layout.activity_search_data
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, rlTitle)
        // Missing extras leave the term empty and open tab 0.
        searchContent = intent.extras?.getString("name") ?: ""
        val index = intent.extras?.getInt("index") ?: 0
        editSearch.setText(searchContent)
        editSearch.setSelection(searchContent.length)
        // Titles and pages are paired by index, so this order must match the fragments added
        // below.
        cates = arrayListOf(
            resources.getString(R.string.tips_all),
            resources.getString(R.string.tips_music),
            resources.getString(R.string.tips_singer),
            resources.getString(R.string.tips_home_radio_station)
        )
        fragments.add(SearchAllFragment())
        fragments.add(SearchMusicFragment.newInstance(2))
        fragments.add(SearchSingerFragment.newInstance(1))
        fragments.add(SearchRadioStationFragment.newInstance(1))
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the four titles across the full width instead of making them scroll.
        commonNavigator?.isAdjustMode = true
        commonNavigator?.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return cates.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#2CB492")
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.text = cates[index]
                // A null ellipsize shows long titles in full instead of cutting them with an
                // ellipsis.
                simplePagerTitleView.ellipsize = null
                // A tap on a title switches the pager; ViewPagerHelper.bind keeps the indicator
                // following the pager when it is swiped.
                simplePagerTitleView.setOnClickListener { vPager.currentItem = index }
                return simplePagerTitleView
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
        ViewPagerHelper.bind(mTab, vPager)
        // Clamped to 0..3, so an out-of-range index from the caller, such as 7, opens the last
        // tab.
        vPager.currentItem = index.coerceIn(0, fragments.size - 1)
    }

    override fun initData() {
        imgBack.setOnClickListener(this)
        tvSearch.setOnClickListener(this)
        // The listener returns true for every action, so the editor consumes every IME action, not
        // only search.
        editSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            true
        }
    }

    /**
     * 用输入框的内容重新搜索，通知各页刷新
     */
    private fun search() {
        // Trimming makes whitespace-only input count as empty, which shows the hint toast without
        // searching.
        val text = editSearch.text.toString().trim()
        if (TextUtils.isEmpty(text)) {
            ToastUtils.showShort(resources.getString(R.string.hint_search))
            return
        }
        KeyboardUtils.hideSoftInput(this)
        val history = HistoryBean()
        history.name = text
        DBHistoryUtils.put(history)
        // searchContent is updated before the event is posted, so any handler reading
        // getSearchContent sees the new term.
        searchContent = text
        EventBus.getDefault().post(EventBean(30, text))
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.imgBack -> finish()
            R.id.tvSearch -> search()
        }
    }
}
