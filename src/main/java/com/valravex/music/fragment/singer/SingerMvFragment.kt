/*
 * Shows a grid of MV items loaded page by page from one of three endpoints, picked by the int
 * argument: 0 for a singer's MVs, 1 for the collect list, 2 for the order list. newInstance stores
 * the mode in the arguments and onCreate reads it back into param1. initView attaches an adapter
 * over the shared mvList. initData runs the first load and connects pull-to-refresh (isLoad false)
 * and load-more (isLoad true) to the same loader. Each loader moves pageNum, sends the request,
 * and on success replaces or appends to mvList; on failure it undoes the page step.
 */
package com.valravex.music.fragment.singer

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.adapter.MvGridListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import kotlinx.android.synthetic.main.fragment_singer_mv.*

class SingerMvFragment : BaseFragment() {
    // Mode selector. Any value other than 0, 1 or 2 matches no branch in initData, so nothing is
    // ever loaded.
    private var param1: Int = 0
    // Key shared by newInstance and onCreate. It is an instance property, so newInstance reaches
    // it through the apply receiver.
    val ARG_PARAM1 = "param1"
    // One-based page counter shared by all three loaders. A refresh sets it to 1, load-more
    // increments it, and a failed load-more decrements it again.
    private var pageNum = 1
    private var singerId = ""
    // The adapter holds this same list, so loaders change it in place and then notify the adapter.
    private val mvList = arrayListOf<Music>()
    private var mvAdapter: BaseRecyclerAdapter<Music>? = null
    override fun initView() {
        rvMusicMv.isNestedScrollingEnabled = false
        rvMusicMv.layoutManager = GridLayoutManager(requireActivity(), 2)
        // The mode is handed to the adapter along with the list.
        mvAdapter = MvGridListAdapter(requireContext(),mvList, param1)
        rvMusicMv.adapter = mvAdapter
    }

    override fun initData() {
        when (param1) {
            0 -> {
                // Mode 0 needs the host to be SingerDetailActivity; any other host makes this cast
                // throw.
                singerId = (requireActivity() as SingerDetailActivity).singerId
                getSingerMvList(false)
            }
            1 -> {
                getCollectMvList(false)
            }
            2 -> {
                orderMvList(false)
            }
        }

        // Pull-to-refresh reloads page 1 through the loader for the current mode.
        refreshMv.setOnRefreshListener {
            when (param1) {
                0 -> {
                    getSingerMvList(false)
                }
                1 -> {
                    getCollectMvList(false)
                }
                2 -> {
                    orderMvList(false)
                }
            }
        }
        // Load-more asks for the next page through the loader for the current mode.
        refreshMv.setOnLoadMoreListener {
            when (param1) {
                0 -> {
                    getSingerMvList(true)
                }
                1 -> {
                    getCollectMvList(true)
                }
                2 -> {
                    orderMvList(true)
                }
            }
        }
    }

    companion object {
        /**
         * Lets Java callers use SingerMvFragment.newInstance directly.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            SingerMvFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the key is absent, the fragment falls back to mode 0, the singer list.
            param1 = it.getInt(ARG_PARAM1, 0)
        }
    }

    /**
     * 歌手mv(type==0)
     */
    private fun getSingerMvList(isLoad: Boolean) {
        // Example: after page 1 has loaded, load-more sends page 2; if that request fails,
        // onFailed sets the counter back to 1.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getSingerMvList(singerId,pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // Drops the response once the fragment is no longer attached to an activity.
                    if (activity == null) {
                        return
                    }
                    finishRefresh(refreshMv)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            // The list is cleared only after a successful refresh, so the old
                            // items stay on screen when a refresh fails.
                            mvList.clear()
                        }
                        t.data?.list?.let {
                            mvList.addAll(it)
                        }
                        // Uses one column while the list is empty and two columns once it has
                        // items.
                        if (mvList.isEmpty()) {
                            rvMusicMv.layoutManager = GridLayoutManager(activity, 1)
                        } else {
                            rvMusicMv.layoutManager = GridLayoutManager(activity, 2)
                        }
                        mvAdapter?.notifyDataSetChanged()
                        // Example: total "25" with 25 items held turns load-more off. A null total
                        // never equals the size, so load-more stays on.
                        if (mvList.size == t.data?.total?.toInt()) {
                            //已加载全部数据
                            refreshMv.setEnableLoadMore(false)
                        } else {
                            refreshMv.setEnableLoadMore(true)
                        }
                    } else {
                        // Undoes the increment so the next load-more asks for the same page again.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Same rollback for transport failures, and the refresh/load indicator is
                    // still stopped.
                    if (isLoad) pageNum--
                    finishRefresh(refreshMv)
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 收藏mv
     */
    private fun getCollectMvList(isLoad: Boolean) {
        // Follows the same paging and rollback rules as getSingerMvList, but no singer id is sent.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getCollectMvList(
            pageNum.toString(),
            PageBean.defSize.toString()
        ), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // Also returns when the view is gone, because the code below touches rvMusicMv and
                // refreshMv.
                if (activity == null || view == null) {
                    return
                }
                finishRefresh(refreshMv)
                if (t.isSuccess) {
                    if (!isLoad) {
                        mvList.clear()
                    }
                    t.data?.list?.let {
                        mvList.addAll(it)
                    }
                    if (mvList.isEmpty()) {
                        rvMusicMv.layoutManager = GridLayoutManager(requireActivity(), 1)
                    } else {
                        rvMusicMv.layoutManager = GridLayoutManager(requireActivity(), 2)
                    }
                    mvAdapter?.notifyDataSetChanged()
                    if (mvList.size == t.data?.total?.toInt()) {
                        //已加载全部数据
                        refreshMv.setEnableLoadMore(false)
                    } else {
                        refreshMv.setEnableLoadMore(true)
                    }
                } else {
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum--
                finishRefresh(refreshMv)
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 已购mv
     */
    private fun orderMvList(isLoad: Boolean) {
        // Paging for the order list follows the same rules as the other two loaders.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getOrderMvList(pageNum.toString(),PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    if (activity == null || view == null) {
                        return
                    }
                    finishRefresh(refreshMv)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            mvList.clear()
                        }
                        t.data?.list?.let {
                            mvList.addAll(it)
                        }
                        if (mvList.isEmpty()) {
                            rvMusicMv.layoutManager = GridLayoutManager(requireActivity(), 1)
                        } else {
                            rvMusicMv.layoutManager = GridLayoutManager(requireActivity(), 2)
                        }
                        mvAdapter?.notifyDataSetChanged()
                        // This is the same end-of-data check as the other loaders, with the
                        // operands swapped; a null total keeps load-more enabled.
                        if (t.data?.total?.toInt() == mvList.size) {
                            //已加载全部数据
                            refreshMv.setEnableLoadMore(false)
                        } else {
                            refreshMv.setEnableLoadMore(true)
                        }
                    } else {
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) pageNum--
                    finishRefresh(refreshMv)
                    ToastUtils.showShort(t)
                }
            })
    }

    // Supplies the layout that holds rvMusicMv and refreshMv.
    override fun layoutID(): Int {
        return R.layout.fragment_singer_mv
    }
}
