/*
 * Shows a fragment with a banner carousel above a paged two-column grid of VIP albums. The radio
 * group, pull-to-refresh and load-more all call getVipAlbumList, which puts the page values into
 * the shared paramMap next to the chosen "orderBy" and merges each page into recordList, the list
 * behind the adapter. getBannerList fills bannerList and imgList in the same order and then
 * rebuilds the carousel, so a clicked position can be looked up in bannerList.
 */
package com.valravex.music.fragment.vip

import android.os.Bundle
import android.text.TextUtils
import android.widget.RadioGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.R
import com.valravex.music.adapter.AlbumListAdapter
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
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.fragment_vip_album.*

private const val ARG_PARAM1 = "param1"

/**
 * VIP专辑
 * */
class VipAlbumFragment : BaseFragment() {

    private var param1: String? = null
    private var recordAdapter: AlbumListAdapter? = null
    private val imgList = arrayListOf<String>()
    private val bannerList = arrayListOf<BannerBean>()
    private val recordList = arrayListOf<Music>()
    /**
     * Request parameters shared by every album request: the radio group sets "orderBy", and each
     * getVipAlbumList call overwrites "pageNum" and "pageSize", so the chosen sort order carries
     * into later pages.
     */
    private val paramMap = HashMap<String, String>()
    /**
     * One-based page counter. It is raised before a load-more request is sent and lowered again if
     * that request fails.
     */
    private var pageNum = 1

    companion object {

        @JvmStatic
        fun newInstance(param1: String) =
            VipAlbumFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    override fun layoutID(): Int = R.layout.fragment_vip_album

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun initView() {
        rvAlbum.isNestedScrollingEnabled = false
        rvAlbum.layoutManager = GridLayoutManager(requireActivity(), 2)
        recordAdapter = AlbumListAdapter(requireContext(), recordList)
        rvAlbum.adapter = recordAdapter
        rvAlbum.isFocusable = false
    }

    override fun initData() {
        // The third radio button gets six dp of side padding only when AppUtils.isZw() is true;
        // otherwise its padding is cleared.
        if (AppUtils.isZw()) {
            val dp6 = SizeUtils.dp2px(6F)
            rb3.setPadding(dp6, 0, dp6, 0)
        } else {
            rb3.setPadding(0, 0, 0, 0)
        }
        paramMap["orderBy"] = "1"
        rbGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb1 -> paramMap["orderBy"] = "1"
                    R.id.rb2 -> paramMap["orderBy"] = "2"
                    R.id.rb3 -> paramMap["orderBy"] = "3"
                    R.id.rb4 -> paramMap["orderBy"] = "4"
                }
                // Any change of sort order reloads from page one and replaces the current list.
                getVipAlbumList(false)
            }
        })
        refresh.setOnRefreshListener {
            getBannerList()
            getVipAlbumList(false)
        }
        refresh.setOnLoadMoreListener { getVipAlbumList(true) }
        getVipAlbumList(false)
        getBannerList()
    }

    private fun initBanner() {
        banner.addBannerLifecycleObserver(requireActivity())//添加生命周期观察者
            .setAdapter(BanAdapter(1, 8, imgList))
            .setIndicator(CircleIndicator(requireActivity()))
            .setLoopTime(5000)
            .setOnBannerListener(object : OnBannerListener<String> {
                override fun OnBannerClick(data: String?, position: Int) {
                    // Position indexes bannerList, which only works because imgList, the adapter's
                    // data, holds one entry per banner in the same order.
                    AppUtils.bannerJump(requireActivity(), bannerList[position])
                }
            })
            .start()
    }

    /**
     * 获取VIP专辑分页列表
     */
    private fun getVipAlbumList(isLoad: Boolean) {
        // For example, with pages 1 and 2 loaded, pageNum is 2 and load-more requests page 3; if
        // that fails, pageNum goes back to 2.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        HttpRequest.send(HttpManager.request().getVipAlbumList(paramMap),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // A reply that arrives after the fragment has left its activity is dropped,
                    // without touching the views or the counter.
                    if (activity == null) return
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A refresh clears the old items, while load-more appends to them.
                        if (!isLoad) recordList.clear()
                        t.data?.list?.let { list ->
                            recordList.addAll(list)
                        }
                        // An empty result switches the list to a linear layout manager, and any
                        // items switch it back to the two-column grid.
                        if (recordList.isEmpty()) {
                            rvAlbum.layoutManager =
                                LinearLayoutManager(requireActivity())
                        } else {
                            rvAlbum.layoutManager = GridLayoutManager(requireContext(), 2)
                        }
                        recordAdapter?.notifyDataSetChanged()
                        val full =
                            t.data?.let { recordList.size == it.total } ?: false
                        if (full) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        // Undoing the increment on an unsuccessful result makes the next load-more
                        // ask for the same page again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) pageNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 获取Banner轮播图集合列表
     */
    private fun getBannerList() {
        HttpRequest.send(HttpManager.request().getBannerList("9"),
            object : BaseObservableSubscriber<ResultBean<List<BannerBean>>>() {
                override fun onSuccess(t: ResultBean<List<BannerBean>>) {
                    // The view is checked as well because the banner is part of the view.
                    if (activity == null || view == null) return
                    if (t.isSuccess) {
                        bannerList.clear()
                        imgList.clear()
                        t.data?.let {
                            for (item in it) {
                                bannerList.add(item)
                                // A banner without an image still adds an empty string, which
                                // keeps imgList aligned index for index with bannerList.
                                if (!TextUtils.isEmpty(item.img)) {
                                    imgList.add(item.img ?: "")
                                } else {
                                    imgList.add("")
                                }
                            }
                            // Every successful reply with data sets up the carousel again with a
                            // new adapter over the refilled lists.
                            initBanner()
                        }
                    }
                }

                // Banner failures are ignored, so the carousel keeps whatever it showed before.
                override fun onFailed(t: String?) {

                }
            })
    }
}
