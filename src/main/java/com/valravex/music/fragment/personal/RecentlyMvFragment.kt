/*
 * Shows a two-column grid of MV entries whose source depends on the integer argument: 1 loads
 * collected MVs page by page over HTTP, 2 loads an ordered MV list from another endpoint, and any
 * other value reads type "2" records from the local recently-played database. initData picks the
 * loader and wires pull-to-refresh (restart at page 1) and load-more (next page) to that same
 * loader. Every loader writes into the shared mvList and pageNum, then notifies the one adapter
 * built in initView, whose rows read mvList by position. Tapping a row goes through PlayObjUtils
 * and opens MvActivity, and long-press deletion is offered only when the argument is 0.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_recently_mv.*
import kotlin.jvm.JvmStatic

/**
 * Bundle key under which newInstance stores the mode and onCreate reads it back.
 */
private const val ARG_PARAM1 = "param1"

class RecentlyMvFragment : BaseFragment() {
    /**
     * Mode selector: 1 means collected MVs, 2 means the ordered list, and anything else means the
     * database; only 0 also enables long-press deletion.
     */
    private var param1: Int = 0
    var mvAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * The adapter holds this exact list, so every loader changes it in place instead of assigning
     * a new list.
     */
    val mvList = ArrayList<Music>()
    /**
     * One-based page number, reset to 1 on refresh and raised before a load-more request; the HTTP
     * loaders lower it again when the request fails.
     */
    private var pageNum = 1

    override fun layoutID(): Int {
        return R.layout.fragment_recently_mv
    }

    override fun initView() {
        rvMusicMv.isNestedScrollingEnabled = false
        // Starting layout; each loader switches to a single-column LinearLayoutManager when the
        // list ends up empty and back to this grid otherwise.
        rvMusicMv.layoutManager = GridLayoutManager(activity, 2)
        mvAdapter = BaseRecyclerAdapter(
            mvList,
            R.layout.view_recently_mv_data_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    //MV条目
                    val mLinearLayout = viewHolder.getCurrentView(R.id.linMV) as LinearLayout
                    val mvIcon = viewHolder.getCurrentView(R.id.ivMvIcon) as RoundedImageView
                    val mvName = viewHolder.getCurrentView(R.id.tvMvName) as TextView
                    val mvTime = viewHolder.getCurrentView(R.id.tvMvTime) as TextView
                    val mvPlayNum = viewHolder.getCurrentView(R.id.tvMvPlayNum) as TextView
                    val mvSinger = viewHolder.getCurrentView(R.id.tvMvSinger) as TextView
                    val mvReleaseTime = viewHolder.getCurrentView(R.id.tvReleaseTime) as TextView
                    val mMusic = mvList[position] as Music
                    ImageLoader.showImage(requireActivity(), mvList[position].img, mvIcon)
                    // Chinese mode falls back to the base name only when the localized field is
                    // null, so an empty string still shows as blank; English mode also falls back
                    // on an empty nameEn, but always shows the base singer name.
                    if (AppUtils.isZw()) {
                        mvName.text = mvList[position].nameZw ?: mvList[position].name
                        mvSinger.text = mvList[position].singerNameZw ?: mvList[position].singerName

                    } else if (AppUtils.isEn()) {
                        mvName.text = if (!TextUtils.isEmpty(mvList[position].nameEn)) {
                            mvList[position].nameEn
                        } else {
                            mvList[position].name
                        }
                        mvSinger.text = mvList[position].singerName

                    } else {
                        mvName.text = mvList[position].name
                        mvSinger.text = mvList[position].singerName
                    }
                    mvReleaseTime.text = AppUtils.splitTime(mvList[position].createTime)
                    mvTime.text = DateUtils.generateTime(mvList[position].time)
                    // The play count is formatted by AppUtils first and then placed into the
                    // tips_play_num_2 pattern.
                    val mvPlay = String.format(resources.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(mvList[position].playNum))
                    mvPlayNum.text = mvPlay
                    //长按删除
                    mLinearLayout.setOnLongClickListener(object : View.OnLongClickListener {
                        override fun onLongClick(v: View): Boolean {
                            // In the other modes the long press is still consumed (returns true)
                            // but does nothing.
                            if (param1 == 0) {
                                CustomDialog.showBaseView(
                                    requireActivity(),
                                    resources.getString(R.string.delete_tip),
                                    object : OnCallback<Int> {
                                        override fun callback(t: Int?) {
                                            // The dialog reports 1 for confirmation; the record is
                                            // removed from the database by name (empty string if
                                            // null), id and type "2", then from memory, and the
                                            // full notify rebinds every row so the positions
                                            // captured in listeners match the shortened list
                                            // again.
                                            if (t != null && t == 1) {
                                                DBRecentlyUtils.remove(mvList[position].name ?: "",mvList[position].id,"2")
                                                mvList.removeAt(position)
                                                mvAdapter?.notifyDataSetChanged()
                                            }
                                        }

                                    })
                            }
                            // Returning true consumes the long press, so the click listener does
                            // not also fire for the same touch.
                            return true
                        }

                    })
                    mLinearLayout.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            // Playback access is checked with type "3", and MvActivity opens only
                            // when the callback returns "1"; any other result, including null,
                            // leaves the screen as is.
                            PlayObjUtils.getPlay(mvList[position], "3", object : OnCallback<String> {
                                override fun callback(t: String?) {
                                    if (t == "1") {
                                        val bundle = Bundle()
                                        // In the ordered mode the MV id comes from the mvId
                                        // string; the other modes pass the numeric id as text.
                                        if (param1 == 2) {
                                            bundle.putString("id", mvList[position].mvId)
                                        } else {
                                            bundle.putString("id", mvList[position].id.toString())
                                        }
                                        startActivity(MvActivity::class.java, bundle)
                                    }

                                }

                            })
                        }

                    })
                }
            })
        rvMusicMv.adapter = mvAdapter
    }

    override fun initData() {
        // The first load is treated as a refresh, so it starts at page 1 with a cleared list.
        when (param1) {
            1 -> {
                getCollectMvList(false)
            }
            2 -> {
                orderMvList(false)
            }
            else -> {
                getDBRecentlyList(false)
            }
        }
        //下拉刷新
        refreshMv.setOnRefreshListener {
            // Refresh passes false, so the loader resets pageNum to 1 and replaces the list.
            when (param1) {
                1 -> {
                    getCollectMvList(false)
                }
                2 -> {
                    orderMvList(false)
                }
                else -> {
                    getDBRecentlyList(false)
                }
            }
        }
        //上拉加载
        refreshMv.setOnLoadMoreListener {
            // Load-more passes true, so the loader requests the following page and appends to the
            // list.
            when (param1) {
                1 -> {
                    getCollectMvList(true)
                }
                2 -> {
                    orderMvList(true)
                }
                else -> {
                    getDBRecentlyList(true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments param1 stays 0, which selects the database mode with deletion enabled.
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    companion object {

        /**
         * Storing the mode in arguments lets it survive fragment recreation, since onCreate reads
         * it back from there.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            RecentlyMvFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    /**
     * Only the list and adapter are reset here; pageNum and the current layout manager are left
     * unchanged.
     */
    fun clearAllData() {
        mvList.clear()
        mvAdapter?.notifyDataSetChanged()
    }


    //获取数据库最近的音乐
    private fun getDBRecentlyList(isLoad: Boolean) {
        // pageNum is updated for consistency with the other loaders, but the database query below
        // does not use it.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        // Clearing before the query makes the first argument 0 on refresh; on load more it is the
        // number of rows already shown, for example 20 after one batch of 20.
        if (!isLoad) {
            mvList.clear()
        }
        val beanLis = DBRecentlyUtils.queryAll(mvList.size.toLong(),"2")
        for (bean in beanLis) {
            val music = Music()
            // A missing musicId becomes 0 so the non-null id field can be assigned.
            music.id = bean.musicId ?: 0L
            music.name = bean.name
            music.nameZw = bean.nameZw
            music.nameEn = bean.nameEn
            music.singerNameZw = bean.singerNameZw
            music.singerName = bean.singerName
            music.singerHeadImg = bean.singerHeadImg
            music.albumName = bean.albumName
            music.priceType = bean.priceType
            music.singerId = bean.singerId
            music.commentNum = bean.commentNum
            music.sheet = bean.sheet
            music.collectCount = bean.collectCount
            music.likeCount = bean.likeCount
            music.img = bean.img
            music.createTime = bean.createTime
            music.time = bean.time
            music.playNum = bean.playNum
            // The stored file value is parsed into price; a null file gives a null price, and text
            // that does not parse leaves price at its default because the exception is swallowed.
            try {
                music.price = bean.file?.toDouble()
            } catch (e: Exception) {
            }
            mvList.add(music)
        }
        if (mvList.isEmpty()) {
            rvMusicMv.layoutManager = LinearLayoutManager(activity)
        } else {
            rvMusicMv.layoutManager = GridLayoutManager(activity, 2)
        }
        LogUtils.e("===mv的长度==" + mvList.size)
        mvAdapter?.notifyDataSetChanged()
        // This loader never changes whether load-more is enabled; only the HTTP loaders toggle it.
        finishRefresh(refreshMv)
    }


    //获取收藏的MV
    private fun getCollectMvList(isLoad: Boolean) {
        // The page moves before the request is sent, which is why onFailed has to undo the
        // increment.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request()
                .getCollectMvList(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // If the fragment is detached, the result is dropped before finishRefresh or
                    // any view access.
                    if (activity == null) {
                        return
                    }
                    finishRefresh(refreshMv)
                    if (t.isSuccess()) {
                        // The old list is cleared only after a successful refresh, so a failed
                        // refresh keeps the previous items on screen.
                        if (!isLoad) {
                            mvList.clear()
                        }
                        t.data?.list?.let {
                            mvList.addAll(it)
                        }

                        if (mvList.isEmpty()) {
                            rvMusicMv.layoutManager = LinearLayoutManager(activity)
                        } else {
                            rvMusicMv.layoutManager = GridLayoutManager(activity, 2)
                        }
                        mvAdapter?.notifyDataSetChanged()
                        // The last page is reached when the loaded count equals the server total
                        // exactly; for example, a total of 25 disables load-more once the list
                        // holds 25 rows, while a null data object leaves load-more enabled.
                        val isLastPage = if (t.data != null) {
                            mvList.size == t.data!!.total
                        } else {
                            false
                        }
                        if (isLastPage) {
                            refreshMv.setEnableLoadMore(false)
                        } else {
                            refreshMv.setEnableLoadMore(true)
                        }

                    } else {
                        // A server-reported failure only shows the message; pageNum is restored
                        // only in onFailed.
                        ToastUtils.showShort(t.msg)
                    }
                }

                // For a load-more request the page goes back one step, so the next attempt asks
                // for the same page again.
                override fun onFailed(t: String?) {
                    if (isLoad) {
                        pageNum--
                    }
                    finishRefresh(refreshMv)
                    ToastUtils.showShort(t)
                }
            })
    }


    //获取MV排序列表
    private fun orderMvList(isLoad: Boolean) {
        // Follows the same paging, clearing and last-page rules as getCollectMvList, differing
        // only in the endpoint it calls.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request()
                .getOrderMvList(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // Results that arrive after the fragment has left its activity are ignored.
                    if (activity == null) {
                        return
                    }
                    finishRefresh(refreshMv)
                    if (t.isSuccess()) {
                        if (!isLoad) {
                            mvList.clear()
                        }
                        t.data?.list?.let {
                            mvList.addAll(it)
                        }

                        if (mvList.isEmpty()) {
                            rvMusicMv.layoutManager = LinearLayoutManager(activity)
                        } else {
                            rvMusicMv.layoutManager = GridLayoutManager(activity, 2)
                        }
                        mvAdapter?.notifyDataSetChanged()
                        // Load-more stays enabled when data is null or when the count differs from
                        // the total in either direction.
                        val isLastPage = if (t.data != null) {
                            t.data!!.total == mvList.size
                        } else {
                            false
                        }
                        if (isLastPage) {
                            refreshMv.setEnableLoadMore(false)
                        } else {
                            refreshMv.setEnableLoadMore(true)
                        }

                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                // On a transport failure the increment made before the request is undone and the
                // refresh indicator is stopped.
                override fun onFailed(t: String?) {
                    if (isLoad) {
                        pageNum--
                    }
                    finishRefresh(refreshMv)
                    ToastUtils.showShort(t)
                }
            })
    }
}
