/*
 * Ranking screen that shows four BestsellerListFragment pages in a ViewPager, with a TabLayout for
 * category and a RadioGroup for the time range. Each fragment is created from its tab index and
 * the current timeType. Changing the time filter rebuilds every fragment and the adapter with the
 * new timeType, then jumps back to the first page.
 */
package com.valravex.music.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.valravex.music.R
import com.valravex.music.fragment.BestsellerListFragment
import com.valravex.music.utils.AppUtils
import com.google.android.material.tabs.TabLayout
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.MyBarUtils

/**
 * 排行榜页面
 */
class BestsellerActivity : BaseActivity(), IClickListener {

    private var mTitleView: TitleView?= null
    private var rgTime: RadioGroup? = null
    private var rbDay: RadioButton? = null
    private var rbWeek: RadioButton? = null
    private var rbYear: RadioButton? = null
    private var rbTotal: RadioButton? = null
    private var tabType: TabLayout? = null
    private var vpContent: ViewPager? = null

    /**
     * Passed to every fragment at creation, so a change only takes effect through the initTabs
     * rebuild.
     */
    private var timeType = 0 //时间筛选 0-总 1-日 2-周 3-年
    private val fragments = arrayListOf<BestsellerListFragment>()
    private var pagerAdapter: MyFragmentPagerAdapter? = null

    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }

    override fun layoutID(): Int {
        return R.layout.activity_bestseller
    }

    override fun initView() {
        mTitleView = findViewById(R.id.titleView)
        MyBarUtils.setTitle(this, true, mTitleView!!)
        mTitleView?.btnBack?.setOnClickListener(this)
        rgTime = findViewById(R.id.rgTime)
        rbDay = findViewById(R.id.rbDay)
        rbWeek = findViewById(R.id.rbWeek)
        rbYear = findViewById(R.id.rbYear)
        rbTotal = findViewById(R.id.rbTotal)
        tabType = findViewById(R.id.tabType)
        vpContent = findViewById(R.id.vpContent)

        initTabs()
        initTimeFilter()
    }

    /**
     * 初始化tab
     */
    private fun initTabs() {
        // The four labels fix the page count: fragment i is created with index i, 0 to 3.
        val tabText = arrayOf(AppUtils.getString(R.string.tips_all), AppUtils.getString(R.string.coating_table2), AppUtils.getString(R.string.coating_table4), AppUtils.getString(R.string.comment_table4))
        fragments.clear()
        for (i in tabText.indices){
            fragments.add(BestsellerListFragment.newInstance(i, timeType))
        }
        // The fragments are copied into an ArrayList<Fragment> to match the adapter's list type.
        // Each call replaces the adapter, so old pages are dropped along with it.
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, ArrayList<Fragment>(fragments))
        vpContent?.adapter = pagerAdapter
        // A limit equal to the page count keeps all four fragments alive, so switching tabs does
        // not recreate them.
        vpContent?.offscreenPageLimit = fragments.size
        tabType?.setupWithViewPager(vpContent)
        // Tabs generated by setupWithViewPager are removed and replaced with tabs that use the
        // tab_item layout to show the same labels.
        tabType?.removeAllTabs()
        for (i in tabText.indices) {
            val tab = tabType?.newTab()
            val view = LayoutInflater.from(this).inflate(R.layout.tab_item, null)
            view.findViewById<TextView>(R.id.tv_tab_title).text = tabText[i]
            tab?.customView = view
            tabType?.addTab(tab!!)
        }
    }

    /**
     * 初始化时间筛选
     */
    private fun initTimeFilter() {
        // Checked before the listener is attached, so the initial "total" state matches timeType 0
        // without a second rebuild.
        rbTotal?.isChecked = true
        rgTime?.setOnCheckedChangeListener { _, checkedId ->
            val type = when (checkedId) {
                R.id.rbDay -> 1
                R.id.rbWeek -> 2
                R.id.rbYear -> 3
                else -> 0
            }
            timeType = type
            initTabs()
            vpContent?.currentItem = 0
        }
    }

    override fun onClickView(v: View?) {
        when(v?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    override fun initData() {

    }
}
