/*
 * Shows a six-tab screen of liked and collected content, with a ViewPager of fragments and a
 * MagicIndicator tab strip bound to it. initView builds the tab titles and the fragments in
 * matching order, and a page listener keeps `type` equal to the selected page index. Clicks on the
 * right title button open a confirmation dialog. Confirming sends a collect request with "-1" and
 * `type`; on success, the fragment at that same index is cast to its class and told to clear its
 * data.
 */
package com.valravex.music.activity.personal

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.NewDynamicFragment
import com.valravex.music.fragment.personal.HistoryLikeFragment
import com.valravex.music.fragment.personal.NewHistoryAlbumFragment
import com.valravex.music.fragment.personal.RadioStationFragment
import com.valravex.music.fragment.personal.RecentlyMvFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_my_collect.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**我的喜欢*/
class MyCollectActivity : BaseActivity(), IClickListener {
    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun layoutID(): Int {
        return R.layout.activity_my_collect
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        // The order of titles must match the order of fragments below, because tab i shows
        // cates[i] while the pager shows fragments[i].
        cates = arrayListOf(
            resources.getString(R.string.tips_like),
            resources.getString(R.string.comment_table4),
            resources.getString(R.string.tips_music_record),
            resources.getString(R.string.srl_radio_station),
            resources.getString(R.string.tips_my_dynamic_collect),
            resources.getString(R.string.tips_my_dynamic_Like),
        )
        // Each fragment's position in this list is relied on by collect(), which casts
        // fragments[type] to a fixed class. Reordering or inserting pages here would make those
        // casts fail.
        fragments.add(HistoryLikeFragment.newInstance(2))
        fragments.add(RecentlyMvFragment.newInstance(1))
        fragments.add(NewHistoryAlbumFragment.newInstance(2))
        fragments.add(RadioStationFragment.newInstance(2))
        fragments.add(NewDynamicFragment.newInstance(1))
        // Indexes 4 and 5 hold the same fragment class and differ only by the argument passed to
        // newInstance.
        fragments.add(NewDynamicFragment.newInstance(2))
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        // With adjust mode off, titles keep their own text widths instead of being stretched to
        // share the strip's width equally.
        commonNavigator!!.isAdjustMode = false
        commonNavigator!!.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return cates.size
            }

            // Builds the title for tab i, which fades between grey and green as the page scrolls.
            // Clicking a title selects page i, and the binding below then moves the indicator to
            // match.
            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#2CB492")
                simplePagerTitleView.textSize = 14f
                simplePagerTitleView.text = cates[i]
                // With no ellipsize, long titles are shown in full rather than cut off with an
                // ellipsis.
                simplePagerTitleView.ellipsize = null
                simplePagerTitleView.setOnClickListener { vPager.currentItem = i }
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
        // Forwards the pager's scroll and selection events to the tab strip, so the indicator
        // follows swipes.
        ViewPagerHelper.bind(mTab, vPager)
        vPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps type in step with the visible page. It starts at 0, which matches the pager's
            // initial page, so it holds one of 0 to 5.
            override fun onPageSelected(position: Int) {
                type = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    override fun initData() {
        // Both title buttons report to this activity, and onClickView handles them by view id.
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)

    }

    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    private lateinit var pagerAdapter: MyFragmentPagerAdapter
    private var type: Int = 0
    /**
     * Filled once in initView, with indexes 0 to 5 matching the cases in collect().
     */
    val fragments: ArrayList<Fragment> = ArrayList()
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack ->
                finish()
            // Asks for confirmation first. Only a callback value of 1 triggers collect(); any
            // other value, including null, leaves everything unchanged.
            R.id.btnRightImg -> CustomDialog.showBaseView(
                this@MyCollectActivity,
                resources.getString(R.string.alert_clear_content),
                object : com.norvino.baselib.callback.OnCallback<Int> { override fun callback(integer: Int?) {
                if (integer == 1) {
                    collect()
                }
            } })
        }
    }

    /**
     * Sends "-1" together with the current page index as text. For example, on the fourth tab type
     * is 3, so "3" is sent, and on success fragments[3] (RadioStationFragment) clears its data.
     */
    private fun collect() {
        HttpRequest.send(
            HttpManager.request().collect("-1","$type"),
            object : BaseObservableSubscriber<ResultBean<String>>(this@MyCollectActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    // A reply that is not successful shows the server's msg as a toast, and no
                    // fragment is cleared.
                    if (t.isSuccess) {
                        // Each case casts to the class that initView placed at that index.
                        when (type) {
                            0 -> {
                                (fragments[0] as HistoryLikeFragment).clearAllData()
                            }
                            1 -> {
                                (fragments[1] as RecentlyMvFragment).clearAllData()
                            }
                            2 -> {
                                (fragments[2] as NewHistoryAlbumFragment).clearAllData()
                            }
                            3 -> {
                                (fragments[3] as RadioStationFragment).clearAllData()
                            }
                            4->{
                                (fragments[4] as NewDynamicFragment).clearAllData()
                            }
                            5->{
                                (fragments[5] as NewDynamicFragment).clearAllData()
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                // A failed request only shows the failure text as a toast, and no fragment is
                // cleared.
                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }
}
