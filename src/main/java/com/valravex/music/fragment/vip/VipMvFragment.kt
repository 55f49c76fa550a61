/*
 * Shows a two-column grid of VIP music videos below a rotating banner, with a three-way sort
 * choice, pull-to-refresh and load-more. initView binds the grid to mvList. initData sets the
 * default sort, wires the listeners and starts the first banner and list requests. getMvData
 * shares paramMap and pageNum across calls: a reload resets to page 1 and replaces mvList, while a
 * load-more advances the page and appends. getBannerList refills bannerList and imgList side by
 * side, so a clicked banner position finds its matching BannerBean.
 */
package com.valravex.music.fragment.vip

import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.GridLayoutManager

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
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.fragment_vip_mv.*

private const val ARG_PARAM1 = "param1"

class VipMvFragment : BaseFragment() {
    /**
     * Filled from the ARG_PARAM1 argument in onCreate; stays null when the fragment has no
     * arguments.
     */
    private var param1: String? = null
    private var mvAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * imgList and bannerList stay index-aligned: each banner entry adds exactly one image string
     * to imgList.
     */
    private val imgList = arrayListOf<String>()
    private val bannerList = arrayListOf<BannerBean>()
    private val mvList = arrayListOf<Music>()
    /**
     * Reused across requests, so orderBy carries over through paging and refresh, while pageNum
     * and pageSize are overwritten on each call.
     */
    private val paramMap = hashMapOf<String, String>()
    /**
     * 1-based number of the page most recently requested.
     */
    private var pageNum = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun initView() {
        // Nested scrolling is off, so the grid hands scroll gestures to its scrolling parent.
        rvMv.isNestedScrollingEnabled = false
        rvMv.layoutManager = GridLayoutManager(requireActivity(), 2)
        // The adapter holds this same mvList, so in-place changes followed by notifyDataSetChanged
        // are shown without setting the adapter again.
        mvAdapter = MvListAdapter(requireContext(), mvList)
        rvMv.adapter = mvAdapter
        rvMv.isFocusable = false
    }

    override fun initData() {
        //排序方式默认综合排序
        paramMap["orderBy"] = "1"
        rbGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rbSynthesis -> {
                    //综合排序
                    paramMap["orderBy"] = "1"
                }
                R.id.rbHot -> {
                    //最热
                    paramMap["orderBy"] = "2"
                }
                R.id.rbNew -> {
                    //最新
                    paramMap["orderBy"] = "3"
                }
            }
            // Any sort change reloads from page 1 and replaces the current list.
            getMvData(false)
        }

        getBannerList()
        // Pull-to-refresh reloads both the banner and the first page of videos.
        refresh.setOnRefreshListener {
            getBannerList()
            getMvData(false)
        }
        refresh.setOnLoadMoreListener {
            getMvData(true)
        }
        getMvData(false)
    }

    private fun initBanner() {
        // Clicks index bannerList by the banner position, which relies on the alignment with
        // imgList; the loop time of 5000 ms gives 5 seconds per slide.
        banner.addBannerLifecycleObserver(requireActivity())//添加生命周期观察者
            .setAdapter(BanAdapter(1, 8, imgList))
            .setIndicator(CircleIndicator(requireActivity()))
            .setLoopTime(5000)
            .setOnBannerListener { data, position ->
                AppUtils.bannerJump(requireActivity(), bannerList[position])
            }
            .start()
    }

    /**
     * Chooses the page before sending: with pageNum at 2, a load-more requests page 3, and a
     * reload requests page 1.
     */
    private fun getMvData(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        HttpRequest.send(HttpManager.request().getVipMvList(paramMap),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                    // Returns early when the fragment is detached, before any view is touched.
                    if (activity == null) {
                        return
                    }
                    // Ends the refresh or load-more animation whether or not the server reports
                    // success.
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            // Only a reload clears the list; a load-more appends to it.
                            mvList.clear()
                        }
                        t.data?.let {
                            it.list?.let { list -> mvList.addAll(list) }
                        }
                        mvAdapter?.notifyDataSetChanged()
                        // Load-more turns off once the list size equals total. For example, with a
                        // total of 45, holding 45 items disables it and holding 40 keeps it on. A
                        // null data field gives false, which keeps load-more on.
                        val isNull = t.data?.let {
                            mvList.size == it.total
                        } ?: false
                        if (isNull) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // Rolls the page back so the next load-more asks for the same page again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Same rollback on network failure; a reload needs none, since the next call
                    // resets the page to 1.
                    if (isLoad) pageNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }
            })
    }

    private fun getBannerList() {
        HttpRequest.send(HttpManager.request().getBannerList("8"),
            object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
                override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                    if (activity == null) {
                        return
                    }
                    if (t.isSuccess) {
                        bannerList.clear()
                        imgList.clear()
                        t.data?.let {
                            // Each entry adds one BannerBean and one image string, so the two
                            // lists stay the same length.
                            for (index in it) {
                                bannerList.add(index)
                                if (TextUtils.isEmpty(index.img)) {
                                    // An empty placeholder keeps the image slot aligned with its
                                    // banner entry.
                                    imgList.add("")
                                } else {
                                    imgList.add(index.img ?: "")
                                }
                            }
                            // The carousel is set up again after each successful fetch that has
                            // data, including fetches from a refresh.
                            initBanner()
                        }
                    }
                }

                // Failures are ignored, and the banner keeps whatever images it already shows.
                override fun onFailed(t: String?) {

                }
            })
    }

    override fun layoutID(): Int {
        return R.layout.fragment_vip_mv
    }

    companion object {
        /**
         * Stores param1 under ARG_PARAM1, which onCreate reads back into the param1 field.
         */
        @JvmStatic
        fun newInstance(param1: String) =
            VipMvFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
