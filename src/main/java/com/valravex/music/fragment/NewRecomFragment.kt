/*
 * Shows recommended media as a vertical feed that snaps one item per page, loads it from the
 * server page by page, and starts playback of whichever item is most visible when scrolling stops.
 * The adapter shares the same videoList instance, so every load or update clears or appends to
 * that list and then calls notifyDataSetChanged. pageNum tracks the page to request and
 * mcurrentPosition the item last started, so an idle scroll that lands on the same item does not
 * restart it. initView must run before initData or any load, because the lateinit views, layout
 * manager and adapter are assigned there. Lifecycle callbacks pause players on pause and release
 * them when the view is destroyed.
 */
package com.valravex.music.fragment

import android.util.Log
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.adapter.MediaListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.event.EventBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewRecomFragment : NewBaseFragment(), IClickListener {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var rvMediaList: RecyclerView
    private lateinit var mediaAdapter: MediaListAdapter
    /**
     * The adapter is constructed with this same list instance, so changes here only show after
     * notifyDataSetChanged.
     */
    private val videoList = ArrayList<RecomBean>()
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Counts from 1 and is reset to 1 by every non-append load.
     */
    private var pageNum = 1
    /**
     * Starts at -1, meaning no item has been started by the scroll listener yet.
     */
    var mcurrentPosition: Int = -1
    private lateinit var constraint: LinearLayout
    override fun layoutID(): Int {
        return R.layout.activity_recom_item
    }

    override fun initView(view: View) {
        refreshLayout = view.findViewById(R.id.refreshLayout)
        rvMediaList = view.findViewById(R.id.rvMediaList)
        constraint = view.findViewById(com.qmuiteam.qmui.R.id.constraint)
        // The check keeps a second initView call from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // 设置垂直布局管理器
        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvMediaList.layoutManager = layoutManager

        // 使用PagerSnapHelper实现吸附效果
        val snapHelper = PagerSnapHelper()
        // Snapping settles the list on one item per page, so the idle state below usually leaves
        // one item filling most of the screen.
        snapHelper.attachToRecyclerView(rvMediaList)

        mediaAdapter = MediaListAdapter(videoList)
        rvMediaList.adapter = mediaAdapter

        // 设置下拉刷新监听器
        refreshLayout.setOnRefreshListener {
            loadVideoList(false)
        }
        refreshLayout.setOnLoadMoreListener {
            loadVideoList(true)
        }

        // 添加滚动监听，实现滚动结束时自动播放可视item
        rvMediaList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Playback is chosen only once scrolling has fully stopped, not on every scrolled
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    val centerPosition = findCurrentVisiblePosition(firstVisiblePosition, lastVisiblePosition)
                    // An empty list makes the first visible position -1, which this range check
                    // filters out.
                    if (centerPosition in 0..<videoList.size) {
                        // Skips playVideo when the list settles back on the item already playing.
                        if (mcurrentPosition != centerPosition) {
                            mcurrentPosition = centerPosition
                            mediaAdapter.playVideo(centerPosition, recyclerView);
                        }
                    }
                }


            }

        })
    }

    override fun initData() {
        // 初始播放第一个
        loadVideoList(false)
        constraint.background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())
        if (videoList.isNotEmpty()) {
            rvMediaList.postDelayed({
                mediaAdapter.playVideo(0, rvMediaList)
            }, 300)
        }
    }

    /**
     * Returns the position whose view shows the most pixels, starting from firstVisible as the
     * default. For example, with item 3 showing 200 px and item 4 showing 800 px, it returns 4.
     * Because the comparison is strict, a tie keeps the earlier position.
     */
    private fun findCurrentVisiblePosition(
        firstVisible: Int,
        lastVisible: Int
    ): Int {
        var maxRatio = 0
        var currentPosition = firstVisible

        for (position in firstVisible..lastVisible) {
            // Positions without an attached view are skipped.
            val view = layoutManager.findViewByPosition(position) ?: continue

            // 计算当前item的可视高度
            val visibleHeight = getVisibleHeight(view)

            // 找出可视高度占比最大的item
            if (visibleHeight > maxRatio) {
                maxRatio = visibleHeight
                currentPosition = position
            }
        }

        return currentPosition
    }

    /**
     * 计算View在父容器中的可见高度
     * @param view 要计算的视图
     * @return 可见部分的高度
     */
    private fun getVisibleHeight(view: View): Int {
        val top        = view.top       // 视图顶部在父容器中的位置
        val bottom     = view.bottom    // 视图底部在父容器中的位置

        val parent     = view.parent as? RecyclerView

        // A view not attached directly to a RecyclerView counts as 0 px, so it is never chosen.
        if (parent == null) return 0

        // 父容器高度
        val parentHeight = parent.height

        // 计算可见顶部和底部（相对于父容器）
        val visibleTop = top.coerceAtLeast(0)           // 不小于0（超出顶部的部分）
        // Example with parent height 1000: top -300 and bottom 700 give 700 px. A view at top 1200
        // and bottom 2200 gives -200, which is clamped to 0.
        val visibleBottom = bottom.coerceAtMost(parentHeight)  // 不大于父高度（超出底部的部分）

        // 可见高度 = 可见底部 - 可见顶部，不小于0
        return (visibleBottom - visibleTop).coerceAtLeast(0)
    }

    /**
     * Runs on the main thread. Event type 111 reloads the feed from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: EventBean?) {
        if (event != null) {
            when (event.type) {
                111 -> {
                    loadVideoList(false)
                }
            }
        }
    }

    /**
     * With isLoad true, it appends the next page. With isLoad false, it replaces the list with
     * page 1.
     */
    private fun loadVideoList(isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request().getrecommenddynamiclist(
                pageNum.toString(),
                PageBean.defSize.toString()
            ),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                override fun onSuccess(domain: ResultBean<BaseBean<List<RecomBean>>>) {
                    // Stops the refresh or load-more indicator for any server response, before the
                    // result is checked.
                    finishRefresh(refreshLayout)
                    if (domain.isSuccess) {
                        val data = domain.data?.list
                        // A null or empty page leaves the existing list untouched. Only a refresh
                        // reports that there is no data.
                        if (data != null && data.isNotEmpty()) {
                            if (isLoad) {
                                videoList.addAll(data)
                            } else {
                                videoList.clear()
                                videoList.addAll(data)
                            }
                            mediaAdapter.notifyDataSetChanged()
                            // Autoplay of the first item happens only on a refresh and only when
                            // the AESUtil.isResume flag is set. The 300 ms delay lets the adapter
                            // bind views first.
                            if (!isLoad && AESUtil.isResume) {
                                rvMediaList.postDelayed({
                                    mediaAdapter.playVideo(0, rvMediaList)
                                }, 300)
                            }
                        } else {
                            if (!isLoad) {
                                ToastUtils.showShort("暂无数据")
                            }
                        }
                    } else {
                        // Undoes the increment so the next load-more asks for the same page again.
                        // For example, pageNum goes 3 to 4 and then back to 3.
                        if (isLoad) pageNum -= 1
                        ToastUtils.showShort(domain.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    if (isLoad) pageNum -= 1
                    finishRefresh(refreshLayout)
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * Replaces the whole feed with a list supplied by the caller and plays the first item if there
     * is one.
     */
    fun updateMediaList(newList: List<RecomBean>) {
        videoList.clear()
        videoList.addAll(newList)
        mediaAdapter.notifyDataSetChanged()
        // 刷新后播放第一个
        if (videoList.isNotEmpty()) {
            rvMediaList.postDelayed({
                mediaAdapter.playVideo(0, rvMediaList)
            }, 300)
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumes the first visible item only while the AESUtil.isResume flag is set.
        if (AESUtil.isResume) {
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            if (firstVisiblePosition >= 0 && firstVisiblePosition < videoList.size) {
                mediaAdapter.playVideo(firstVisiblePosition, rvMediaList)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("NewRecomFragment", "onStop: ")
    }

    override fun onPause() {
        super.onPause()
        Log.d("NewRecomFragment", "onPause: ")
        // Pauses this list's player and then the shared GSYVideoManager, so playback stops while
        // the fragment is not in the foreground.
        mediaAdapter.pauseCurrentVideo(rvMediaList)
        GSYVideoManager.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("NewRecomFragment", "onDestroyView: ")
        // Unregisters first so no reload event reaches the fragment after its views are gone. The
        // players are then paused and released.
        EventBus.getDefault().unregister(this)
        mediaAdapter.pauseCurrentVideo(rvMediaList)
        GSYVideoManager.onPause()
        // 释放所有视频资源
        mediaAdapter.releaseAllVideos()
    }

    override fun onClickView(v: View?) {
    }

}
