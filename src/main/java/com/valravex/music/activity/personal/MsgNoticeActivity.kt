/*
 * Message centre with two MsgNoticeFragment pages, notices and messages, under a tab indicator
 * whose titles can carry unread counts. initData fires getMsg, which stores the two counts into
 * unReadNums and asks the navigator to rebuild its titles. getTitleView then reads the array each
 * time it builds a title. cates, unReadNums and fragments share indexes 0 and 1, so they must stay
 * aligned.
 */
package com.valravex.music.activity.personal

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.fragment.app.Fragment

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.MsgNoticeBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.personal.MsgNoticeFragment
import com.valravex.music.http.HttpManager
import com.norvino.baselib.adapter.MyFragmentPagerAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_msg_notice.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**消息通知：0 平台公告，1 消息*/
class MsgNoticeActivity : BaseActivity(), IClickListener {
    /**
     * Titles by page index; a new page needs an entry here, in unReadNums and in fragments.
     */
    private val cates = arrayListOf("公告", "消息")
    // 各页未读数
    private val unReadNums = intArrayOf(0, 0)
    private var commonNavigator: CommonNavigator? = null
    private lateinit var pagerAdapter: MyFragmentPagerAdapter
    val fragments: ArrayList<Fragment> = ArrayList()

    override fun layoutID(): Int {
        return R.layout.activity_msg_notice
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        titleView.tvTitle.text = resources.getString(R.string.tips_message_notice)
        // Added in the same order as cates so each title opens its own page.
        fragments.add(MsgNoticeFragment.newInstance(0))
        fragments.add(MsgNoticeFragment.newInstance(1))
        pagerAdapter = MyFragmentPagerAdapter(supportFragmentManager, fragments)
        vPager.adapter = pagerAdapter
        commonNavigator = CommonNavigator(this)
        // Adjust mode gives the two titles equal shares of the width.
        commonNavigator!!.isAdjustMode = true
        commonNavigator!!.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return cates.size
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor("#999999")
                simplePagerTitleView.selectedColor = Color.parseColor("#2CB492")
                simplePagerTitleView.textSize = 14f
                // 有未读时标题后显示未读数
                simplePagerTitleView.text =
                    if (unReadNums[i] > 0) "${cates[i]}(${unReadNums[i]})" else cates[i]
                simplePagerTitleView.ellipsize = null
                // A title tap moves the pager to that index, and the bound helper then moves the
                // indicator.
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
        // Binds indicator and pager so swipes and title taps stay in step.
        ViewPagerHelper.bind(mTab, vPager)
    }

    override fun initData() {
        titleView.btnBack.setOnClickListener(this)
        getMsg()
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }

    /**获取未读数，刷新标签*/
    fun getMsg() {
        HttpRequest.send(HttpManager.request().getMsgNew(),
            object : BaseObservableSubscriber<ResultBean<MsgNoticeBean>>() {
                override fun onSuccess(t: ResultBean<MsgNoticeBean>) {
                    // The reply can arrive while the page is finishing; it is dropped then so the
                    // navigator is not refreshed for a closing screen.
                    if (isFinishing) return
                    if (t.isSuccess()) {
                        // Example: noticeNum 3 and msgNum 0 put (3) after the first title and no
                        // count on the second.
                        t.data?.let {
                            unReadNums[0] = it.noticeNum
                            unReadNums[1] = it.msgNum
                            // Rebuilding makes the navigator call getTitleView again, which is how
                            // the new counts reach the titles.
                            commonNavigator?.notifyDataSetChanged()
                        }
                    }
                }

                // Failures are ignored; the counts keep their last values, which are zero at
                // first.
                override fun onFailed(t: String?) {
                }
            })
    }
}
