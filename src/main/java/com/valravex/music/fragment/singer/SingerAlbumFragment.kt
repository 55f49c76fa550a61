/*
 * Shows a singer's albums in a paged, pull-to-refresh grid loaded from the server. initView binds
 * the RecyclerView to albumList, and initData reads singerId from the host activity, wires refresh
 * and load-more to getSingerAlbumList, then fetches page one. Each response replaces or extends
 * albumList, then updates the grid, the load-more state and the album count label.
 */
package com.valravex.music.fragment.singer

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.adapter.AlbumListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import kotlinx.android.synthetic.main.fragment_singer_album.*

class SingerAlbumFragment(): BaseFragment() {

    val ARG_PARAM1 = "param1"
    private var param1: Int = 0

    private val albumList = ArrayList<Music>()
    private var albumAdapter: AlbumListAdapter? = null
    private val paramMap = HashMap<String, String>()
    // Page numbers start at 1; refresh resets to 1 and load-more increments before sending.
    private var pageNum = 1
    private var singerId = ""

    override fun layoutID(): Int {
        return R.layout.fragment_singer_album
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            SingerAlbumFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun initView() {
        rvAlbum.isNestedScrollingEnabled = false
        rvAlbum.layoutManager = GridLayoutManager(requireContext(), 1)
        albumAdapter = AlbumListAdapter(requireContext(), albumList)
        rvAlbum.adapter = albumAdapter
        rvAlbum.isFocusable = false
    }

    override fun initData() {
        // The host must be a SingerDetailActivity, or this cast throws.
        singerId = (activity as SingerDetailActivity).singerId
        refreshAlbum.setOnRefreshListener { getSingerAlbumList(false) }
        refreshAlbum.setOnLoadMoreListener { getSingerAlbumList(true) }
        getSingerAlbumList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    private fun getSingerAlbumList(isLoad: Boolean) {
        // The page counter changes before the request, so onFailed has to roll it back.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        paramMap["singerId"] = singerId
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        HttpRequest.send(
            HttpManager.request().getSingerAlbumList(paramMap),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // The response can arrive after the fragment has left its activity, so UI work
                    // is skipped then.
                    if (activity == null) {
                        return
                    }
                    finishRefresh(refreshAlbum)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            albumList.clear()
                        }
                        t.data?.list?.let { albumList.addAll(it) }
                        // The grid has one column while the list is empty and two otherwise; the
                        // layout manager is rebuilt on every successful response.
                        val spanCount = if (albumList.isEmpty()) 1 else 2
                        rvAlbum.layoutManager = GridLayoutManager(requireContext(), spanCount)
                        albumAdapter?.notifyDataSetChanged()
                        // Loading ends when the loaded count equals the server total: with a total
                        // of 25, 20 loaded keeps load-more on, and adding the next 5 turns it off.
                        val isEnd = t.data != null && albumList.size == t.data!!.total
                        refreshAlbum.setEnableLoadMore(!isEnd)

                        tvTotalAlbum.text =
                            String.format(resources.getString(R.string.tips_album_num), albumList.size)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // For example, a failed request for page 3 returns the counter to 2, so the
                    // next load-more asks for page 3 again.
                    if (isLoad && pageNum > 1) {
                        pageNum--
                    }
                    finishRefresh(refreshAlbum)
                    ToastUtils.showShort(t)
                }
            }
        )
    }

}
