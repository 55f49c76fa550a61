/*
 * Shows one category's content as three swipeable pages (music, singers, radio stations) under a
 * tab indicator. initView reads the CategoryBean passed in the intent extras under "data" and
 * picks a title for the current language. It then builds the page list and a CommonNavigator whose
 * titles come from cates by the same index, so cates and fragments must keep the same order and
 * length. ViewPagerHelper ties indicator and pager together, so a swipe moves the tab and a title
 * tap moves the pager. initData only wires the back button, which onClickView answers by
 * finishing.
 */
package com.valravex.music.activity.home

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.CategoryBean
import com.valravex.music.fragment.search.SearchMusicFragment
import com.valravex.music.fragment.search.SearchRadioStationFragment
import com.valravex.music.fragment.search.SearchSingerFragment
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_cate_detail.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 分类详情：分类下的歌曲、歌手、电台
 */
class CateDetailActivity : BaseActivity(), IClickListener {
    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    private var pagerAdapter: MyFragmentPagerAdapter? = null
    private val fragments = ArrayList<Fragment>()

    // 分类id
    var id: String? = null

    override fun onClick(view: View?) {
        // Forwards to the default onClick of IClickListener rather than adding any handling of its
        // own.
        super<IClickListener>.onClick(view)
    }

    override fun layoutID(): Int {
        return R.layout.activity_cate_detail
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // The as? cast gives null for a missing bundle, a missing key or another type, and every
        // later read of cate is null-aware, so the title is then simply null.
        val cate = intent.extras?.getSerializable("data") as? CategoryBean
        id = cate?.id
        // Title by app language: the isZw branch falls back to name only when nameZw is null,
        // while the isEn branch also falls back when nameEn is empty; for example, English with
        // nameEn "" shows name.
        titleView.tvTitle.text = if (AppUtils.isZw()) {
            cate?.nameZw ?: cate?.name
        } else if (AppUtils.isEn()) {
            if (!TextUtils.isEmpty(cate?.nameEn)) cate?.nameEn else cate?.name
        } else {
            cate?.name
        }
        cates = arrayListOf(
            resources.getString(R.string.tips_music),
            resources.getString(R.string.tips_singer),
            resources.getString(R.string.tips_home_radio_station)
        )
        // Page order here must match the cates titles above: index 0 music, 1 singers, 2 radio
        // stations.
        fragments.add(SearchMusicFragment.newInstance(3))
        fragments.add(SearchSingerFragment.newInstance(2))
        fragments.add(SearchRadioStationFragment.newInstance(2))
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the three titles evenly across the indicator width instead of using
        // a scrolling row.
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
                simplePagerTitleView.ellipsize = null
                // Tapping a title jumps the pager to the same index.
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
