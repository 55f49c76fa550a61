/*
 * Shows a two-column grid of albums drawn from one of two sources: a paged server list, or the
 * local recently-played store. The integer argument passed to newInstance picks the source.
 * onCreate reads that argument, and initView attaches the adapter over the list field. initData
 * loads the first batch and sends pull-to-refresh and load-more to the same source. Both loaders
 * clear the list field on refresh or append to it on load-more, then notify the adapter.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.adapter.AlbumListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecentlyPlayBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest

class HistoryAlbumFragment : BaseFragment() {

    /**
     * A value of 1 selects the server list; any other value, including the default 0 when no
     * argument was set, selects the local recently-played records.
     */
    private var param1 = 0

    private var albumAdapter: AlbumListAdapter? = null

    /**
     * The adapter is given this list, and both loaders change it and then call
     * notifyDataSetChanged rather than building a new list.
     */
    private val list = ArrayList<Music>()
    private var pageNum = 1

    /**
     * newInstance reads this key through the new instance, so the key written to the bundle
     * matches the one onCreate reads.
     */
    val ARG_PARAM1 = "param1"

    override fun layoutID(): Int {
        return R.layout.fragment_history_album
    }

    override fun initView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rvAlbum)
        val layoutManager = GridLayoutManager(requireActivity(),2)
        rv.layoutManager = layoutManager
        albumAdapter = AlbumListAdapter(requireContext(), list)
        requireView().findViewById<RecyclerView>(R.id.rvAlbum).adapter = albumAdapter
    }

    override fun initData() {
        if (param1 == 1) {
            getCollectAlbumList(false)
        } else{
            getDBRecentlyList(false)
        }
        // Refresh reloads from the same source chosen in onCreate with isLoad false, so the list
        // is cleared and the page counter resets.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum).setOnRefreshListener { if (param1 == 1) {
            getCollectAlbumList(false)
        } else{
            getDBRecentlyList(false)
        } }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum).setOnLoadMoreListener { if (param1 == 1) {
            getCollectAlbumList(true)
        } else{
            getDBRecentlyList(true)
        }  }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int): HistoryAlbumFragment {
            val fragment = HistoryAlbumFragment()
            val args = Bundle().apply {
                putInt(fragment.ARG_PARAM1, param1)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Empties the grid only; pageNum and the load-more setting keep their current values.
     */
    fun clearAllData() {
        list.clear()
        albumAdapter?.notifyDataSetChanged()
    }

    private fun getCollectAlbumList(isLoad: Boolean) {
        // Load-more increments pageNum before the request, so after page 1 the next request asks
        // for page 2; refresh always goes back to 1.
        pageNum = when {
            isLoad -> {
                (++pageNum)
            }
            else -> {
                1
            }
        }
        HttpRequest.send(HttpManager.request().getCollectAlbumList(pageNum.toString(),PageBean.defSize.toString()),object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>(){
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // Returns without touching the views when the fragment has no activity by the time
                // the response arrives.
                if (activity == null) return
                finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum))
                if (t.isSuccess()) {
                    if (!isLoad) {
                        list.clear()
                    }
                    t.data?.let {
                        it.list?.let { it1 -> list.addAll(it1) }
                    }
                    albumAdapter?.notifyDataSetChanged()
                    // This is true only when data is present and the list size equals total. For
                    // example, with total 25, pages of 20 and 5 items make it true and load-more
                    // is turned off. When data is null, null == true is false and load-more stays
                    // on.
                    val isAll = t.data?.let {
                        // 已全部加载
                        list.size == it.total
                    } == true
                    if (isAll) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum).setEnableLoadMore(false)
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum).setEnableLoadMore(true)
                    }
                } else {
                    // Undoes the increment, so a failed request for page 3 leaves pageNum at 2 and
                    // the next load-more asks for page 3 again.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(errorMessage: String?) {
                if (isLoad) pageNum--
                view?.findViewById<SmartRefreshLayout>(R.id.refreshAlbum)?.let { finishRefresh(it) }
                ToastUtils.showShort(errorMessage)
            }
        })
    }

    private fun getDBRecentlyList(isLoad: Boolean) {
        pageNum = when {
            isLoad -> {
                (++pageNum)
            }
            else -> {
                1
            }
        }
        if (!isLoad){
            list.clear()
        }
        // Passes the current list size, which is 0 after a refresh clear and equals the rows
        // already shown on load-more.
        val queryAll: List<RecentlyPlayBean> = DBRecentlyUtils.queryAll(list.size.toLong(),"3")
        queryAll.forEach {
            list.add(Music().apply {
                // A null musicId gives an id of 0.
                id = it.musicId?.toLong() ?: 0
                name = it.name
                nameZw = it.nameZw
                singerNameZw = it.singerNameZw
                singerName = it.singerName
                singerHeadImg = it.singerHeadImg
                albumName = it.albumName
                priceType = it.priceType
                singerId = it.singerId
                commentNum = it.commentNum
                sheet = it.sheet
                collectCount = it.collectCount
                likeCount = it.likeCount
                img = it.img
                publishTime = it.publishTime
                time = it.time
                img = it.img
                playNum = it.playNum
                musicNum = it.musicNum
                // The price comes from the record's file field; if that does not parse as a
                // number, the exception is swallowed and price keeps its default.
                try {
                    price = it.file?.toDouble()
                } catch (e: Exception) {
                }
            })
        }
        albumAdapter?.notifyDataSetChanged()
        // The local read runs synchronously, so the refresh indicator is finished right away, and
        // load-more is not switched off on this path.
        finishRefresh(requireView().findViewById<SmartRefreshLayout>(R.id.refreshAlbum))
    }

}
