/*
 * Shows a paged list of music items and a banner carousel, both loaded from the server through
 * HttpManager and HttpRequest. initView connects the RecyclerView to mvList through MvListAdapter.
 * initData styles the three filter radio buttons, routes refresh, load-more and filter changes to
 * getHomeRecom, and sends the first list and banner requests. getHomeRecom keeps pageNum and
 * mvList in step: a fresh load resets to page 1 and replaces the list, while a load-more appends
 * and rolls pageNum back if it fails. getBannerList fills bannerList and bannerImgList in parallel
 * so that one tapped position indexes both, and the root background is recoloured on init and on
 * every resume.
 */
package com.valravex.music.fragment.home

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.adapter.MvListAdapter
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator

private const val ARG_PARAM1 = "param1"

/**
 * 首页
 */
class HomeMvFragment : BaseFragment() {

    /**
     * Filter sent as the first request argument: 1 for rb2, 2 for rb3, and 0 for any other checked
     * id; it is set before getHomeRecom reads it.
     */
    private var condition = 0

    private var mvAdapter: MvListAdapter? = null

    private val bannerList = ArrayList<BannerBean>()

    /**
     * Kept index-aligned with bannerList, one entry per banner (an empty string when img is
     * empty), so the position the Banner reports also selects the matching BannerBean.
     */
    private val bannerImgList = ArrayList<String>()

    private val mvList = ArrayList<Music>()

    /**
     * Current page: 1 after a fresh load, incremented before each load-more request and
     * decremented again if that request fails.
     */
    private var pageNum = 1

    private var param1: String? = null

    override fun layoutID() = R.layout.fragment_home_mv

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was not created through newInstance, and param1 then
        // stays null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun initView() {
        // Nested scrolling is off so the list scrolls with its enclosing layout rather than on its
        // own.
        requireView().findViewById<RecyclerView>(R.id.rvMv).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.rvMv).layoutManager =
            LinearLayoutManager(activity)
        mvAdapter = MvListAdapter(requireContext(), mvList)
        requireView().findViewById<RecyclerView>(R.id.rvMv).adapter = mvAdapter
        requireView().findViewById<RecyclerView>(R.id.rvMv).isFocusable = false
    }

    override fun initData() {
        requireView().findViewById<RadioButton>(R.id.rb1).background = ColorFilterUtils.selector(
            17, Color.WHITE, StyleUtils.deftextColor()
        )
        requireView().findViewById<RadioButton>(R.id.rb2).background = ColorFilterUtils.selector(
            17, Color.WHITE, StyleUtils.deftextColor()
        )
        requireView().findViewById<RadioButton>(R.id.rb3).background = ColorFilterUtils.selector(
            17, Color.WHITE, StyleUtils.deftextColor()
        )
        // Any change of filter reloads from page 1, replacing the current list rather than
        // appending to it.
        requireView().findViewById<RadioGroup>(R.id.rbGroup)
            .setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.rb2 -> {
                        condition = 1
                    }
                    R.id.rb3 -> {
                        condition = 2
                    }
                    else -> {
                        condition = 0
                    }
                }
                getHomeRecom(false)
            }
        // Pull-to-refresh reloads both the first list page and the banners.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMv)
            .setOnRefreshListener {
                getHomeRecom(false)
                getBannerList()
            }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMv)
            .setOnLoadMoreListener {
                getHomeRecom(true)
            }
        // The initial load runs only after all listeners are attached.
        getHomeRecom(false)
        getBannerList()
        updateBackgroundColor()
    }

    private fun updateBackgroundColor() {
        // view is null once the view is destroyed, and the ConstraintLayout lookup may also return
        // null; in either case the recolour is skipped.
        view?.let { view ->
            view.findViewById<ConstraintLayout>(R.id.constraint)?.run {
                val colorValue = StyleUtils.defColor()
                val red = Color.red(colorValue)
                val green = Color.green(colorValue)
                val blue = Color.blue(colorValue)
                // Rebuilding the colour with Color.rgb drops the alpha of defColor, so the
                // background is always fully opaque.
                val color = Color.rgb(red, green, blue)
                background = ColorFilterUtils.dynamicShape(color)
            }
        }
    }

    /**
     * Applied again on resume so that a colour changed through StyleUtils elsewhere shows when the
     * user returns here.
     */
    override fun onResume() {
        super.onResume()
        updateBackgroundColor()
    }

    private fun initBanner() {
        // Runs after each successful banner load that has a non-empty list, and the adapter is
        // built over bannerImgList as it stands at that moment.
        requireView().findViewById<Banner<String, BanAdapter>>(R.id.bannerMv)
            .addBannerLifecycleObserver(requireActivity())//添加生命周期观察者
            .setAdapter(BanAdapter(1, 8, bannerImgList))
            .setIndicator(CircleIndicator(requireActivity()))
            .setOnBannerListener { _, position ->
                AppUtils.bannerJump(requireActivity(), bannerList[position])
            }
            .start()
    }

    /**
     * 首页推荐列表
     */
    private fun getHomeRecom(isLoad: Boolean) {
        // Example: after two load-mores pageNum is 3, and a refresh or filter change sets it back
        // to 1.
        if (isLoad)
            pageNum += 1
        else
            pageNum = 1
        val call = HttpManager.request()
            .getHomeMvList(condition.toString(), pageNum.toString(), PageBean.defSize.toString())
        HttpRequest.send(
            call,
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // The response can arrive after the fragment is detached, so it returns early
                    // before requireView could throw.
                    if (this@HomeMvFragment.activity == null) return
                    finishRefresh(requireView().findViewById(R.id.refreshMv))
                    if (t.isSuccess) {
                        if (!isLoad) mvList.clear()
                        mvList.addAll(t.data?.list ?: ArrayList())
                        mvAdapter?.notifyDataSetChanged()

                        // Load-more stays on until the server's total equals the count gathered so
                        // far. For example, with total 25 and pages of 10, 10 and 5, mvList.size
                        // reaches 25 and load-more turns off. A null total never matches, so
                        // load-more stays on.
                        val enable = t.data?.total == mvList.size
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMv)
                            .setEnableLoadMore(!enable)
                    } else {
                        // Undoes the increment so the next load-more requests the same page again.
                        if (isLoad) pageNum -= 1
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Same rollback for a failed request, and the refresh or load-more indicator
                    // is stopped as well.
                    if (isLoad) pageNum -= 1
                    finishRefresh(requireView().findViewById(R.id.refreshMv))
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 获取轮播
     */
    private fun getBannerList() {
        val call = HttpManager.request().getBannerList("3")
        HttpRequest.send(call, object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
            override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                if (this@HomeMvFragment.activity == null) return
                if (t.isSuccess) {
                    // Both lists are cleared together to keep them index-aligned.
                    bannerList.clear()
                    bannerImgList.clear()
                    // When data is null, both lists are left empty and the visibility of rlMvBan
                    // is not changed.
                    t.data?.let { list ->
                        for (bean in list) {
                            bannerList.add(bean)
                            if (!TextUtils.isEmpty(bean.img)) {
                                bannerImgList.add(bean.img!!)
                            } else {
                                bannerImgList.add("")
                            }
                        }
                        if (bannerList.isNotEmpty()) {
                            requireView().findViewById<RelativeLayout>(R.id.rlMvBan).visibility =
                                View.VISIBLE
                            initBanner()
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.rlMvBan).visibility =
                                View.GONE
                        }
                    }
                }
            }

            override fun onFailed(t: String?) {

            }

        })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment HomeMvFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            HomeMvFragment().apply {
                // Stored under ARG_PARAM1 and read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
