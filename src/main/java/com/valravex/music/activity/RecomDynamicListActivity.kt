/*
 * Shows a vertical, page-snapping feed of RecomBean videos and plays whichever item is on screen.
 * The list comes from the shared AESUtil.malbumList, and the feed opens at the index passed in the
 * launching Intent. initView sets up the RecyclerView, a PagerSnapHelper and a scroll listener;
 * when scrolling stops, the listener picks the item with the most visible height and hands it to
 * MediaListAdapter.playVideo. loadVideoList can replace or extend videoList from the server, but
 * initView turns off both pull gestures that call it. initData and the lifecycle callbacks rely on
 * the lateinit views and layoutManager assigned in initView.
 */
package com.valravex.music.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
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
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RecomDynamicListActivity : BaseActivity(), IClickListener {
    var mtitleView: TitleView? = null
    var btnBack: RelativeLayout? = null
    /**
     * Id of a bean to jump to after a network load; it is cleared to "" once a successful
     * non-empty load has searched for it.
     */
    var mid: String? = ""
    /**
     * Starting page taken from the Intent; a refresh resets pageNum to this page, not to 1.
     */
    var mpageNum: Int? = 1
    var position: Int? = 0
    /**
     * Last position the scroll listener handed to playVideo; -1 means none yet. It stops a settle
     * on the same item from restarting its video.
     */
    var mcurrentPosition = -1

    private lateinit var rvMediaList: RecyclerView
    private lateinit var constraint: ConstraintLayout
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var mediaAdapter: MediaListAdapter
    private lateinit var layoutManager: LinearLayoutManager

    private val videoList = arrayListOf<RecomBean>()
    /**
     * Page being requested. It is incremented before a load-more request and rolled back if that
     * request fails.
     */
    private var pageNum = 1

    override fun layoutID(): Int {
        return R.layout.activity_recom_item2
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun initView() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mtitleView = findViewById<TitleView>(R.id.mtitleView)
        btnBack = findViewById<RelativeLayout>(R.id.btnBack)
        btnBack?.setOnClickListener(this)
        refreshLayout = findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        rvMediaList = findViewById<RecyclerView>(R.id.rvMediaList)
        constraint = findViewById<ConstraintLayout>(R.id.constraint)
        MyBarUtils.setTitle(this, true)
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvMediaList.layoutManager = layoutManager

        // 添加 PagerSnapHelper 实现类似 ViewPager2 的页面效果
        val snapHelper = PagerSnapHelper()
        // Snaps each fling to exactly one item, so the vertical list pages one video at a time.
        snapHelper.attachToRecyclerView(rvMediaList)

        mediaAdapter = MediaListAdapter(videoList)
        rvMediaList.adapter = mediaAdapter

        // 设置刷新和加载
        refreshLayout.setOnRefreshListener {
            loadVideoList(false)
        }
        refreshLayout.setOnLoadMoreListener {
            loadVideoList(true)
        }
        // Both listeners are attached, yet both gestures are disabled here, so loadVideoList is
        // not reached through the refresh layout.
        refreshLayout.setEnableLoadMore(false) // 禁用加载更多
        refreshLayout.setEnableRefresh(false);

        // 添加滚动监听，实现页面切换功能
        rvMediaList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Acting only on IDLE means a video starts after the snap has settled, not for
                // each item passed mid-fling.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                    // 找到当前可见的最大面积项目
                    val currentPosition = findCurrentVisiblePosition(
                        firstVisibleItemPosition,
                        lastVisibleItemPosition
                    )

                    // Rejects NO_POSITION (-1). With an empty list the first and last positions
                    // are -1, the search loop finds no view and returns -1, and this check skips
                    // it.
                    if (currentPosition in 0 until videoList.size && mcurrentPosition != currentPosition) {
                        mcurrentPosition = currentPosition
                        mediaAdapter.playVideo(currentPosition, recyclerView)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    override fun initData() {
        mid = intent?.extras?.getString("id", "")
        // getInt with a default returns a non-null Int, but the safe-call chain yields null when
        // the Intent has no extras. These lines therefore require extras to be present.
        mpageNum = intent?.extras?.getInt("pageNum", 1)!!
        position = intent?.extras?.getInt("position", 0)!!
        pageNum = mpageNum!!
        constraint.background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())
        // Copies the shared list. The scroll is posted so it runs after the RecyclerView has had a
        // layout pass with the new items.
        if (AESUtil.malbumList != null && AESUtil.malbumList.size > 0) {
            videoList.addAll(AESUtil.malbumList)
            rvMediaList.post {
                layoutManager.scrollToPosition(position!!)

            }
        }
        if (videoList.isNotEmpty()) {
            // Queued 300 ms after the posted scroll, so the target item has been laid out before
            // playback is asked for it.
            rvMediaList.postDelayed({
                mediaAdapter.playVideo(position!!, rvMediaList)
            }, 300)
        }
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }

    private fun loadVideoList(isLoad: Boolean) {

        if (isLoad) {
            pageNum++
        } else {
            // A refresh starts again from the page the activity was opened with.
            pageNum = mpageNum!!
        }
        HttpRequest.send(
            HttpManager.request()
                    .getsingerdynamiclist(pageNum.toString(), PageBean.defSize.toString()),
            object :
                    BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                    finishRefresh(refreshLayout)
                    if (t.isSuccess()) {
                        val list = t.data?.list

                        if (list?.isNotEmpty() == true) {
                            if (isLoad) {
                                videoList.addAll(list)
                            } else {
                                videoList.clear()
                                videoList.addAll(list)
                            }
                            // Every matching index posts a scroll followed by a delayed play.
                            // Clearing mid afterwards keeps later loads from jumping again.
                            if (!mid.isNullOrEmpty()) {
                                for ((i, bean) in list.withIndex()) {
                                    if (TextUtils.equals(bean.id.toString(), mid)) {
                                        rvMediaList.post {
                                            layoutManager.scrollToPosition(i)

                                            rvMediaList.postDelayed({
                                                mediaAdapter.playVideo(i, rvMediaList)
                                            }, 300)
                                        }
                                    }
                                }
                                mid = ""
                            }

                            // Runs before the posted scroll callbacks, because post only queues
                            // them, so the adapter already has the new items when they execute.
                            mediaAdapter.notifyDataSetChanged()


                        } else if (!isLoad) {
                            ToastUtils.showShort("暂无数据")
                        }

                    } else {
                        // Undoes the increment so the next load-more asks for the same page again;
                        // for example, 3 becomes 4 for the request and returns to 3 on error.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) pageNum--
                    finishRefresh(refreshLayout)
                    ToastUtils.showShort(t)
                }
            }
        )
    }

    /**
     * Receives EventBean events on the main thread, but the empty when acts on no type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: EventBean?) {
        when (event?.type) {

        }
    }

    /**
     * Walks the visible range and keeps the position with the largest visible height. Ties keep
     * the earlier position, and if no view has area the result is firstVisibleItem. Example: item
     * 4 shows 300 px and item 5 shows 1500 px, so 5 is returned.
     */
    private fun findCurrentVisiblePosition(
        firstVisibleItem: Int,
        lastVisibleItem: Int
    ): Int {
        var currentPosition = firstVisibleItem
        var maxVisibleArea = 0

        for (position in firstVisibleItem..lastVisibleItem) {
            val view = layoutManager.findViewByPosition(position)
            if (view != null) {
                val visibleArea = getVisibleHeight(view)
                if (visibleArea > maxVisibleArea) {
                    maxVisibleArea = visibleArea
                    currentPosition = position
                }
            }
        }
        return currentPosition
    }

    // 获取视图可见高度
    private fun getVisibleHeight(view: View): Int {
        val top = view.top
        val bottom = view.bottom
        // A view whose parent is not a RecyclerView counts as 0 visible height.
        val parent = view.parent as? RecyclerView ?: return 0

        val parentHeight = parent.height
        // Clamps the view to the parent's bounds. With top -200, bottom 1000 and a parent 1600
        // tall, the visible span is 0..1000, so the result is 1000.
        val visibleTop = maxOf(top, 0)
        val visibleBottom = minOf(bottom, parentHeight)

        // The outer maxOf keeps views fully outside the parent at 0 rather than negative.
        return maxOf(0, visibleBottom - visibleTop)
    }

    override fun onResume() {
        super.onResume()
        Log.d("NewRecomFragment", "onResume: ")
        //播放第一个页面的视频
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        if (firstPosition >= 0 && firstPosition < videoList.size) {

            mediaAdapter.playVideo(firstPosition, rvMediaList)
        }
    }

    override fun onStop() {
        super.onStop()

        Log.d("NewRecomFragment", "onStop: ")
    }

    override fun onPause() {
        super.onPause()
        Log.d("NewRecomFragment", "onPause: ")
        // Pauses the adapter's current player and then the global GSYVideoManager, so no audio
        // continues while the activity is in the background.
        mediaAdapter.pauseCurrentVideo(rvMediaList)
        GSYVideoManager.onPause()
    }

    override fun doOnBackPressed() {
        super.doOnBackPressed()
        Log.d("NewRecomFragment", "doOnBackPressed: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("NewRecomFragment", "onDestroyView: ")
        // Pauses playback first, then releases players held by GSYVideoManager and by the adapter.
        mediaAdapter.pauseCurrentVideo(rvMediaList)
        GSYVideoManager.onPause()
        GSYVideoManager.releaseAllVideos()
        mediaAdapter.releaseAllVideos()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
