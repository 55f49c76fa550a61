/*
 * Shows a paged, pull-to-refresh list of Music items, and the integer type in its arguments picks
 * where they come from: 1 reads recently played records from the local database, 2 runs a text
 * search, 3 loads a category and 10 loads a singer's music. For types 2 and 3 the query key comes
 * from the host activity, and for search it can later be replaced through reload or an EventBus
 * event of type 30. Every loader shares pageNum and musicList: a refresh starts over and replaces
 * the rows, while load-more appends the next page. Network loaders turn load-more off once the
 * list size equals the reported total.
 */
package com.valravex.music.fragment.search

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.activity.SearchDataActivity
import com.valravex.music.activity.home.CateDetailActivity
import com.valravex.music.adapter.MusicListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.event.EventBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SearchMusicFragment : BaseFragment() {


    /**
     * Built in initView and null until then, so every use goes through a safe call.
     */
    private var musicAdapter: MusicListAdapter? = null
    /**
     * Stays 0 when no arguments are set; no loader branch matches 0, so the list then stays empty.
     */
    private var type = 0
    /**
     * Singer id sent by the type 10 request, or an empty string when absent.
     */
    private var param2: String? = null
    private val musicList = ArrayList<Music>()
    /**
     * These keys are instance properties, and the companion factories reach them through the apply
     * receiver on the new fragment.
     */
    private val ARG_PARAM1 = "type"
    private val ARG_PARAM2 = "param2"
    /**
     * For network loaders this is a 1-based page, raised before a load-more request and lowered
     * again if it fails; the database loader sets it to an offset that is only logged.
     */
    private var pageNum = 1
    /**
     * Search text for type 2, category id for type 3.
     */
    private var content = ""
    private var selectIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            type = it.getInt(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    companion object {
        /**
         * Used for types that need no singer id.
         */
        fun newInstance(param1: Int) =
            SearchMusicFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }

        /**
         * Used for type 10, whose request needs param2.
         */
        fun newInstance(param1: Int, param2: String) =
            SearchMusicFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_search_music
    }

    override fun initView() {
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        if (type == 2) {
            // The cast throws if a type 2 fragment is hosted by any other activity.
            val activity = requireActivity() as SearchDataActivity
            content = activity.searchContent
        }
        if (type == 3){
            val activity = requireActivity() as CateDetailActivity
            // A null category id becomes an empty string.
            content = activity.id ?: ""
        }
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).layoutManager = LinearLayoutManager(requireContext())
        // Types 1 and 10 give the adapter a mode string; all other types use its default.
        musicAdapter = when(type){
            1 -> MusicListAdapter(requireContext(),musicList,"1")
            10 -> MusicListAdapter(requireContext(),musicList,"10")
            else -> MusicListAdapter(requireContext(),musicList)
        }
        if (type == 3){
            musicAdapter?.isShowCover = true
        }
        requireView().findViewById<RecyclerView>(R.id.rvMusicList).adapter = musicAdapter

    }

    override fun initData() {
        LogUtils.e("===记录的歌曲类型=="+type)

        // There is no else branch, so an unknown type loads nothing.
        when(type){
            1 -> getDBRecentlyList(false)
            2 -> getMusicList(false)
            3 -> getCateMusicList(false)
            10 -> getSingerMusicList(false)

        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnRefreshListener {
            when(type){
                1 -> getDBRecentlyList(false)
                2 -> getMusicList(false)
                3 -> getCateMusicList(false)
                10 -> getSingerMusicList(false)
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic).setOnLoadMoreListener {
            when(type){
                1 -> getDBRecentlyList(true)
                2 -> getMusicList(true)
                3 -> getCateMusicList(true)
                10 -> getSingerMusicList(true)
            }
        }
    }

    fun clearAll() {
        musicList.clear()
        musicAdapter?.notifyDataSetChanged()
    }

    /**
     * Ignores null and always runs the search loader, whatever this fragment's type.
     */
    fun reload(c: String?) {
        if (c == null) return
        content = c
        getMusicList(false)
    }

    private fun getMusicList(isLoad: Boolean) {
        // For example, after pages 1 and 2, load-more asks for page 3, and a refresh asks for page
        // 1 again.
        if (isLoad) pageNum++ else pageNum = 1
        HttpRequest.send(HttpManager.request().getSearchMusicList(
            pageNum.toString(),
            PageBean.defSize.toString(),
            content
        ), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // After detach there is no activity, and returning here avoids requireView
                // throwing.
                if (activity == null) return
                finishRefresh(requireView().findViewById(R.id.refreshMusic))
                if (t.isSuccess()) {
                    // Clearing only on success keeps the old rows visible when a refresh fails.
                    if (!isLoad) musicList.clear()
                    // A null data or list appends nothing.
                    musicList.addAll(t.data?.list ?: ArrayList())
                    musicAdapter?.notifyDataSetChanged()
                    // For example, with a total of 45, once the list reaches 45 rows load-more is
                    // disabled. A null total never matches, so load-more stays on.
                    if (t.data?.total == musicList.size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                            .setEnableLoadMore(false)
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                            .setEnableLoadMore(true)
                    }
                } else {
                    // The rollback lets the next load-more retry the same page.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                // The page is rolled back before the detached check, so the counter stays
                // consistent even if the UI is gone.
                if (isLoad) pageNum--
                if (activity == null || view == null) return
                finishRefresh(requireView().findViewById(R.id.refreshMusic))
                ToastUtils.showShort(t)
            }

        })
    }

    private fun getSingerMusicList(isLoad: Boolean) {
        // Same paging as getMusicList; the second request argument is always empty.
        if (isLoad) pageNum++ else pageNum = 1
        HttpRequest.send(HttpManager.request()
            .getSingerMusicList(
                param2 ?: "",
                "",
                pageNum.toString(),
                PageBean.defSize.toString()
            ), object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>?>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>?>>) {
                if (activity == null) return
                finishRefresh(requireView().findViewById(R.id.refreshMusic))
                if (t.isSuccess()) {
                    if (!isLoad) musicList.clear()
                    musicList.addAll(t.data?.list ?: ArrayList())
                    musicAdapter?.notifyDataSetChanged()
                    if (t.data?.total == musicList.size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                            .setEnableLoadMore(false)
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                            .setEnableLoadMore(true)
                    }
                } else {
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum--
                if (activity == null || view == null) return
                finishRefresh(requireView().findViewById(R.id.refreshMusic))
                ToastUtils.showShort(t)
            }

        })
    }


    // 本地最近播放记录，按当前列表条数分页
    private fun getDBRecentlyList(isLoad: Boolean){
        // Only logged; the query below uses musicList.size directly.
        pageNum = if (isLoad){
            musicList.size
        }else{
            0
        }
        // Clearing first makes the offset 0 for a refresh.
        if (!isLoad){
            musicList.clear()
        }
        // The offset is the current row count, so with 20 rows shown the next batch starts at
        // record 20; "1" is passed through unchanged.
        val list = DBRecentlyUtils.queryAll(musicList.size.toLong(),"1")
        LogUtils.e("====上拉==$pageNum,===${list.size}")
        for (bean in list){
            val item = Music()
            // A null musicId becomes 0.
            item.id = bean.musicId ?: 0L
            item.name = bean.name
            item.nameZw = bean.nameZw
            item.nameEn = bean.nameEn
            item.singerNameZw = bean.singerNameZw
            item.singerName = bean.singerName
            item.albumName = bean.albumName
            item.priceType = bean.priceType
            item.singerId = bean.singerId
            item.commentNum = bean.commentNum
            item.sheet = bean.sheet
            item.collectCount = bean.collectCount
            item.likeCount = bean.likeCount
            item.music = bean.music
            item.img  = bean.img
            // A file value that is not numeric leaves price as Music() created it.
            try {
                item.price = bean.file?.toDouble()
            }catch (e:Exception){

            }
            musicList.add(item)
        }
        musicAdapter?.notifyDataSetChanged()
        // Load-more is never disabled here, so each pull runs a new query even when nothing is
        // left.
        finishRefresh(requireView().findViewById(R.id.refreshMusic))


    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: EventBean?){
        // Null events are ignored.
        event ?: return
        when(event.type){
            // 搜索结果刷新
            30 -> {
                // Any type 30 event reloads search results, whatever this fragment's type.
                content = event.data.toString()
                getMusicList(false)
            }

        }
    }

    override fun onDetach() {
        super.onDetach()


       // Pairs with the registration in initView.
       EventBus.getDefault().unregister(this)
    }

    private fun getCateMusicList(isLoad: Boolean) {
        // Here content holds the category id.
        if (isLoad) pageNum++ else pageNum = 1
        LogUtils.e("===分类id=="+content)
        HttpRequest.send(HttpManager.request().getCategoryMusicList(
            content,
            pageNum.toString(),
            PageBean.defSize.toString()
        ), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // Unlike the search and singer loaders, this also checks that the view still
                // exists.
                if (activity == null || view == null) return
                finishRefresh(requireView().findViewById(R.id.refreshMusic))
                if (t.isSuccess()) {
                    if (!isLoad) musicList.clear()
                    musicList.addAll(t.data?.list ?: ArrayList())
                    musicAdapter?.notifyDataSetChanged()
                    if (t.data?.total == musicList.size) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                            .setEnableLoadMore(false)
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshMusic)
                            .setEnableLoadMore(true)
                    }
                } else {
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum--
                if (activity == null || view == null) return
                finishRefresh(requireView().findViewById(R.id.refreshMusic))
                ToastUtils.showShort(t)
            }

        })
    }


}
