/*
 * Lists the user's comments in six tabbed pages, one per comment type, under a scrollable title
 * row tied to a ViewPager. The titles in cates and the pages in fragments are filled in the same
 * order, and the navigator adapter reads cates by the pager's index. Adding a page therefore means
 * adding to both lists at the same position. ViewPagerHelper keeps indicator and pager in step;
 * initData only wires the back button, which onClickView answers by finishing.
 */
package com.valravex.music.activity.personal

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.fragment.app.Fragment

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.fragment.personal.CommenIremFragment
import com.valravex.music.fragment.personal.CommenMVFragment
import com.valravex.music.fragment.personal.CommenProgramFragment
import com.valravex.music.fragment.personal.CommenRecordFragment
import com.valravex.music.fragment.personal.CommentMusicFragment
import com.valravex.music.fragment.personal.MyCommentFragment
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_my_comment.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**我的评论*/
class MyCommentActivity : BaseActivity(), IClickListener {
    private lateinit var cates: List<String>
    private var commonNavigator: CommonNavigator? = null
    private lateinit var pagerAdapter: MyFragmentPagerAdapter
    val fragments: ArrayList<Fragment> = ArrayList()

    override fun layoutID(): Int {
        return R.layout.activity_my_comment
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = resources.getString(R.string.tips_my_evaluate)
        // Six titles, five from resources and one literal; their order follows the comment types
        // listed below.
        cates = arrayListOf(
            resources.getString(R.string.comment_table1),
            resources.getString(R.string.comment_table2),
            resources.getString(R.string.comment_table3),
            resources.getString(R.string.comment_table4),
            "论坛",
            resources.getString(R.string.srl_dynamic)
        )
        // 参数为评论类型：0 歌曲，1 节目，2 唱片，3 MV，4 论坛，5 动态
        fragments.add(CommentMusicFragment.newInstance("0"))
        fragments.add(CommenProgramFragment.newInstance("1"))
        fragments.add(CommenRecordFragment.newInstance("2"))
        fragments.add(CommenMVFragment.newInstance("3"))
        fragments.add(CommenIremFragment.newInstance("4"))
        fragments.add(MyCommentFragment.newInstance("5"))
        // Pages are handed to the adapter in list order, which fixes each page's index.
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        // Adjust mode off, so the six titles form a scrolling row rather than being squeezed into
        // equal widths.
        commonNavigator!!.isAdjustMode = false
        commonNavigator!!.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Sized by cates; fragments must hold the same six entries or a title would point
                // at a missing page.
                return cates.size
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#2CB492")
                simplePagerTitleView.textSize = 14f
                // Text is looked up by index, so title i always names page i.
                simplePagerTitleView.text = cates[i]
                simplePagerTitleView.ellipsize = null
                // Each title's click selects the pager page with the same index.
                simplePagerTitleView.setOnClickListener { vPager.currentItem = i }
                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setColors(Color.parseColor("#2CB492"))
                // The underline spans the width of the title's text.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
        }
        mTab.navigator = commonNavigator
        // Scroll events from the pager now move the indicator.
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
