/*
 * Shows a vertical, one-item-per-screen feed of recommended posts, each a video or an image, and
 * plays the video in view. In initView, a touch listener turns a long vertical swipe into a move
 * to the next or previous item, a refresh at the top or a page load at the bottom. loadVideoList
 * fills videoList from the paged server call, and the bind listener draws each row from it.
 * currentPlayPosition tracks playback: playVideo pauses the old index, records the new one and
 * starts the player, and binding starts the row that matches it. The lifecycle overrides pause,
 * resume and release the player.
 */
package com.valravex.music.fragment

import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.valravex.music.R
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.CustomVideoPlayer
import com.valravex.music.http.HttpManager
import com.valravex.music.popup.PopupRecomList
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import kotlin.math.abs

/**
 * The touch listener, the bind code, the scroll listener and the network callbacks all read and
 * change the same list, page number, loading flag and play index.
 */
class DynamicRecomFragment : NewBaseFragment(), IClickListener {
    var rvVideoList: RecyclerView? = null
    /**
     * Created once in initView; getCommentList shows or hides it for the tapped post.
     */
    private var popupRecomList: PopupRecomList? = null
    /**
     * Replaced on every bind of a video row, so it only refers to the builder of the most recently
     * bound player.
     */
    private var optionBuilder: GSYVideoOptionBuilder? = null
    /**
     * Index of the first visible item when the finger went down; a swipe on release moves one item
     * from here.
     */
    private var startPosition = 0
    private var startY = 0f
    private var startX = 0f
    /**
     * Minimum vertical travel in pixels for a release to count as a swipe: a sixth of the screen
     * height, e.g. 320 on a 1920-pixel-high screen.
     */
    private var swipeThreshold = 0
    private var videoAdapter: BaseNotEmptyRecyclerAdapter<RecomBean>? = null
    /**
     * Only the touch listener sets this, just before a swipe-driven load, and both network
     * callbacks clear it, so repeated swipes at an end send one request at a time. The first load
     * from initData does not set it.
     */
    private var isLoadingData = false
    /**
     * Page last requested. Load-more raises it before the request and lowers it again if that page
     * comes back empty or fails, so the next attempt asks for the same page.
     */
    private var pageNum = 1
    /**
     * Backing list of the adapter; a refresh replaces its contents and load-more appends to it.
     */
    private val videoList = ArrayList<RecomBean>()
    /**
     * Makes scrolling settle on a single item; detached again in onDestroyView.
     */
    private val snapHelper = LinearSnapHelper()
    /**
     * Adapter position whose video should be playing, or -1 when none; the bind code starts the
     * player whose position equals it.
     */
    private var currentPlayPosition = -1
    /**
     * Receives only the items of the latest refresh; load-more pages are not added here.
     */
    private val videoList2 = ArrayList<RecomBean>()
    override fun onClickView(view: View?) {

    }

    override fun initView(view: View) {
        rvVideoList = view.findViewById(R.id.rvMediaList)
        popupRecomList =
            PopupRecomList(requireContext(), 0, ScreenUtils.getScreenHeight() / 2)
        // Half the screen height goes to the popup and a sixth to the swipe threshold.
        swipeThreshold = ScreenUtils.getScreenHeight() / 6
        // 设置LayoutManager
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvVideoList?.layoutManager = layoutManager

        //设置只能上下滑动一条
        snapHelper.attachToRecyclerView(rvVideoList)

        rvVideoList?.isNestedScrollingEnabled = false
        // Returning true consumes a release that counted as a swipe, so the listener's own smooth
        // scroll drives the move. Every other event returns false and normal scrolling and
        // snapping still run.
        rvVideoList?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startY = event.y
                    startX = event.x
                    // 记录当前位置
                    val lm = rvVideoList?.layoutManager as? LinearLayoutManager
                    // Falls back to 0 when there is no linear layout manager.
                    startPosition = lm?.findFirstVisibleItemPosition() ?: 0
                }

                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // A positive deltaY means the finger moved down the screen. Example: down at
                    // y=1000, up at y=600 with x moving 50 gives deltaY -400; it is more vertical
                    // than horizontal and beyond a 320 threshold, so it counts as an upward swipe
                    // to the next item.
                    val deltaY = event.y - startY
                    val deltaX = event.x - startX

                    // 判断是否为上下滑动
                    if (abs(deltaY) > abs(deltaX) && abs(deltaY) > swipeThreshold) {
                        if (deltaY > 0) {
                            // 向下滑动
                            if (startPosition > 0) {
                                // 还有上一条，滚动到上一条
                                rvVideoList?.smoothScrollToPosition(startPosition - 1)
                            } else if (!isLoadingData) {
                                // 已经滑到顶部，触发刷新
                                isLoadingData = true
                                // A downward swipe on the first item reloads page 1 and replaces
                                // the whole list instead of scrolling.
                                loadVideoList(false)
                            }
                        } else {
                            // 向上滑动
                            if (startPosition < videoList.size - 1) {
                                // 可以继续向下滑动
                                rvVideoList?.smoothScrollToPosition(startPosition + 1)
                            } else {
                                // 已经滑到底部，触发加载更多
                                if (!isLoadingData) {
                                    isLoadingData = true
                                    // An upward swipe on the last item asks for the next page.
                                    // With 10 items and startPosition 9, the test 9 < 9 fails and
                                    // this branch runs.
                                    loadVideoList(true)
                                }
                            }
                        }
                        return@setOnTouchListener true
                    }
                }
            }
            false
        }

        // Binds one post: the three counts, either a player with cover or a still image, the like,
        // collect and follow icons, and click handlers that capture this row's item.
        val onbindViewListener = object : OnBindViewListener {

            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                // 获取当前视频item中的播放器
                val gsyPlayer = viewHolder.getCurrentView<CustomVideoPlayer>(R.id.gsyPlayer)
                // 获取封面图片
                val imgContent = viewHolder.getCurrentView<ImageView>(R.id.imgContent)
                // 获取播放按钮
                val ivPlayButton = viewHolder.getCurrentView<ImageView>(R.id.ivPlayButton)

                val ivLike = viewHolder.getCurrentView<ImageView>(R.id.ivLike)
                val ivFavorite = viewHolder.getCurrentView<ImageView>(R.id.ivFavorite)
                val ivFollow = viewHolder.getCurrentView<ImageView>(R.id.ivFollow)
                val llLike = viewHolder.getCurrentView<LinearLayout>(R.id.llLike)
                val llFavorite = viewHolder.getCurrentView<LinearLayout>(R.id.llFavorite)
                val llComment = viewHolder.getCurrentView<LinearLayout>(R.id.llComment)

                val tvLikeCount = viewHolder.getCurrentView<TextView>(R.id.tvLikeCount)
                val tvFavoriteCount = viewHolder.getCurrentView<TextView>(R.id.tvFavoriteCount)
                val tvCommentCount = viewHolder.getCurrentView<TextView>(R.id.tvCommentCount)

                // The position indexes videoList directly, so every change to that list must be
                // followed by a matching notify call before rows bind again.
                val item = videoList[position]
                // 1=视频
                val dynamicType = item.dynamicType

                tvLikeCount.text = item.likeCount.toString()
                tvCommentCount.text = item.commentCount.toString()
                tvFavoriteCount.text = item.collectCount.toString()

                // Only dynamicType 1 is treated as a video; any other value takes the image
                // branch.
                if (dynamicType == 1) {
                    // 是视频
                    val video = item.video
                    // A video post without a URL shows the default image and hides both the player
                    // and the play button.
                    if (!video.isNullOrEmpty()){
                        // 显示播放器和封面
                        gsyPlayer?.visibility = View.VISIBLE
                        imgContent.visibility = View.VISIBLE
                        ivPlayButton.visibility = View.VISIBLE

                        // 加载视频封面
                        val videoCover = item.videoCover
                        // Without a cover URL, the video URL itself is handed to the image loader.
                        if (!videoCover.isNullOrEmpty()) {
                            ImageLoader.showImage(requireContext(), videoCover, R.drawable.bg_img_def, imgContent)
                        } else {
                            // 如果没有封面，使用视频的第一帧或默认图片
                            ImageLoader.showImage(requireContext(), video, R.drawable.bg_img_def, imgContent)
                        }

                        // 初始化播放器
                        initVideoPlayer(gsyPlayer, imgContent, video, position)

                        // 设置播放状态
                        if (position == currentPlayPosition) {
                            // The start is posted so it runs after this bind returns. This is also
                            // how the notifyItemChanged fallback in playVideo ends up playing the
                            // row.
                            gsyPlayer.post {
                                gsyPlayer.startPlayLogic()
                                ivPlayButton.visibility = View.GONE
                                imgContent.visibility = View.GONE
                            }
                        } else {
                            // Every video row that is not the current one is paused on bind,
                            // including a recycled holder that last showed the playing item.
                            gsyPlayer.onVideoPause()
                            imgContent.visibility = View.VISIBLE
                        }

                        // 点击播放按钮
                        ivPlayButton.setOnClickListener {
                            // Tapping makes this row current and pauses whichever row was playing
                            // before.
                            playVideo(position)
                            // 隐藏播放按钮和封面
                            ivPlayButton.visibility = View.GONE
                            imgContent.visibility = View.GONE
                        }
                    }else{
                        // 隐藏播放器，显示默认图片
                        gsyPlayer?.visibility = View.GONE
                        imgContent.visibility = View.VISIBLE
                        ivPlayButton.visibility = View.GONE
                        imgContent.setImageResource(R.drawable.bg_img_def)
                    }

                } else {
                    // 是图片
                    // 加载封面图片
                    gsyPlayer?.visibility = View.GONE
                    imgContent.visibility = View.VISIBLE
                    ivPlayButton.visibility = View.GONE

                    val images = item.images
                    // If AppUtils.splitImgs returns an empty list, the raw images string is passed
                    // to the loader as a single URL.
                    if (!images.isNullOrEmpty()) {
                        // 处理图片数据，取第一张图片作为封面
                        val imageUrls = AppUtils.splitImgs(images)
                        if (imageUrls.isNotEmpty()) {
                            val firstImage = imageUrls[0]
                            ImageLoader.showImage(requireContext(), firstImage, R.drawable.bg_img_def, imgContent)
                        } else {
                            ImageLoader.showImage(requireContext(), images, R.drawable.bg_img_def, imgContent)
                        }
                    } else {
                        // 无图片
                        imgContent.setImageResource(R.drawable.bg_img_def)
                    }
                }

                // 设置点赞状态
                if (item.isLike == 0) {
                    // Each icon depends on its flag: 0 shows the inactive icon and any other value
                    // shows the active one.
                    Glide.with(activity!!).load(R.mipmap.ic_recom_liken).into(ivLike)
                } else {
                    Glide.with(activity!!).load(R.mipmap.ic_recom_like).into(ivLike)
                }

                // 设置收藏状态
                if (item.isCollect == 0) {
                    Glide.with(activity!!).load(R.mipmap.ic_recom_collectn).into(ivFavorite)
                } else {
                    Glide.with(activity!!).load(R.mipmap.ic_recom_collect).into(ivFavorite)
                }

                // 设置关注状态
                if (item.isFollow == 0) {
                    Glide.with(activity!!).load(R.mipmap.ic_recom_add).into(ivFollow)
                } else {
                    Glide.with(activity!!).load(R.mipmap.ic_recom_yes).into(ivFollow)
                }

                // The like, collect and follow handlers pass this item and its icon to the request
                // methods, whose callback objects also receive the fragment.
                llLike.setOnClickListener {
                    // 点赞
                    updatebgimage("${item.id}", ivLike, item)
                }

                llFavorite.setOnClickListener {
                    // 动态收藏
                    updateDynamicLike("${item.id}", ivFavorite, item)
                }

                ivFollow.setOnClickListener {
                    // 关注
                    followSinger("${item.userId}", ivFollow, item)
                }

                // Opens or closes the comment popup for this post.
                llComment.setOnClickListener {
                    // 评论
                    getCommentList("${item.id}")
                }
            }
        }

        // Every row inflates view_recom_image_item whatever the post type; the bind listener
        // switches the views for each item.
        videoAdapter = BaseNotEmptyRecyclerAdapter(videoList, R.layout.view_recom_image_item, onbindViewListener)
        rvVideoList?.adapter = videoAdapter

        // 设置滚动监听
        rvVideoList?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Once scrolling settles, the first visible item is the one the snap helper left
                // on screen. A video there starts playing, and an image post leaves
                // currentPlayPosition as it was.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止，播放当前可见的视频
                    val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
                    val visiblePosition = layoutManager?.findFirstVisibleItemPosition() ?: -1

                    // Rejects -1, which is returned when nothing is visible, and any index past
                    // the list.
                    if (visiblePosition >= 0 && visiblePosition < videoList.size) {
                        val item = videoList[visiblePosition]
                        val dynamicType = item.dynamicType

                        if (dynamicType == 1) { // 1=视频
                            val video = item.video
                            if (!video.isNullOrEmpty()) {
                                playVideo(visiblePosition)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Sets up the row's player with a fresh builder: a thumbnail, the URL and display options,
     * then tags the player with its adapter position. Returns without touching the player when the
     * player or the URL is missing.
     */
    private fun initVideoPlayer(gsyPlayer: CustomVideoPlayer?, imgContent: ImageView?, videoUrl: String?, position: Int) {
        if (gsyPlayer == null ) return

        // 检查videoUrl是否为空
        if (videoUrl.isNullOrEmpty()) {
            return
        }

        // The thumbnail is a separate view holding the cover's current drawable, or the default
        // image if the cover has not loaded yet.
        val imageView = ImageView(requireContext())
        val drawable = imgContent?.drawable
        if (drawable != null) {
            imageView.setImageDrawable(drawable)
        } else {
            imageView.setImageResource(R.drawable.bg_img_def)
        }

        // Caches while playing and turns off touch gestures and automatic rotation. The two
        // callback objects receive progress and playback events, and the second is given the cover
        // view.
        optionBuilder = GSYVideoOptionBuilder()
            .setThumbImageView(imageView)
            .setUrl(videoUrl)
            .setCacheWithPlay(true)
            .setIsTouchWiget(false)
            .setRotateViewAuto(false)
            .setLockLand(true)
            .setAutoFullWithSize(true)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
            .setGSYVideoProgressListener(DynamicRecomFragmentInitVideoPlayerClosure1x3())
            .setVideoAllCallBack(DynamicRecomFragmentInitVideoPlayerClosure1x4(imgContent))

        optionBuilder?.build(gsyPlayer)
        gsyPlayer.tag = position
    }

    /**
     * Makes position the playing item. Positions that are out of range, not videos or without a
     * URL are ignored, and the current play stays as it was.
     */
    private fun playVideo(position: Int) {

        if (position < 0 || position >= videoList.size) return

        val item = videoList[position]
        val dynamicType = item.dynamicType

        if (dynamicType == 1) { // 1=视频
            val video = item.video
            if (!video.isNullOrEmpty()) {
                // 停止之前播放的视频
                if (currentPlayPosition >= 0 && currentPlayPosition < videoList.size) {
                    // Pausing first keeps only one player running. If position equals the current
                    // index, the same player is paused and then started again.
                    pauseVideo(currentPlayPosition)
                }

                // 开始播放当前视频
                currentPlayPosition = position

                // 找到当前播放的视频播放器
                val viewHolder = rvVideoList?.findViewHolderForAdapterPosition(position) as? BaseViewHolder
                // findViewHolderForAdapterPosition returns null when the item is not laid out, for
                // example right after notifyDataSetChanged.
                val gsyPlayer = viewHolder?.getCurrentView<CustomVideoPlayer>(R.id.gsyPlayer)
                val ivPlayButton = viewHolder?.getCurrentView<ImageView>(R.id.ivPlayButton)
                val imgContent = viewHolder?.getCurrentView<ImageView>(R.id.imgContent)

                // 开始播放
                if (gsyPlayer != null) {
                    // The posted start also hides the play button and cover once the player
                    // begins.
                    gsyPlayer.post {
                        gsyPlayer.startPlayLogic()
                        ivPlayButton?.visibility = View.GONE
                        imgContent?.visibility = View.GONE
                    }
                } else {
                    // With no holder yet, rebinding the row lets onItemViewBinding see position ==
                    // currentPlayPosition and start it.
                    videoAdapter?.notifyItemChanged(position)
                }
            }
        }
    }

    /**
     * Pauses the player at position and shows its play button and cover again. Does nothing when
     * that item has no holder, and leaves currentPlayPosition unchanged.
     */
    private fun pauseVideo(position: Int) {
        // 暂停指定位置的视频
        val viewHolder = rvVideoList?.findViewHolderForAdapterPosition(position) as? BaseViewHolder
        val gsyPlayer = viewHolder?.getCurrentView<CustomVideoPlayer>(R.id.gsyPlayer)
        val ivPlayButton = viewHolder?.getCurrentView<ImageView>(R.id.ivPlayButton)
        val imgContent = viewHolder?.getCurrentView<ImageView>(R.id.imgContent)

        if (gsyPlayer != null) {
            gsyPlayer.onVideoPause()
            ivPlayButton?.visibility = View.VISIBLE
            imgContent?.visibility = View.VISIBLE
        }
    }

    /**
     * The first load of page 1 runs without setting isLoadingData.
     */
    override fun initData() {
        // 第一次加载数据
        loadVideoList(false)
    }

    /**
     * isLoad true appends the next page; false reloads page 1 and replaces the list. Example: with
     * pageNum 3, load-more sets 4, and an empty or failed response sets it back to 3.
     */
    private fun loadVideoList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }

        // Sends the page number and PageBean.defSize, both as strings.
        HttpRequest.send(HttpManager.request().getrecommenddynamiclist("$pageNum", PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<RecomBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<RecomBean>>>) {
                    // Cleared first, so every success path allows the next swipe to load,
                    // including an empty page or a server error.
                    isLoadingData = false
                    if (t.isSuccess) {
                        val list = t.data?.list
                        if (!list.isNullOrEmpty()) {
                            if (isLoad) {
                                videoList.addAll(list)
                            } else {
                                // A refresh empties both lists before adding the new page, so
                                // earlier pages are dropped.
                                videoList.clear()
                                videoList2.clear()
                                videoList2.addAll(list)
                                videoList.addAll(list)
                            }
                            // Rebinds every row; the playVideo call below is posted so it runs
                            // after this layout pass.
                            videoAdapter?.notifyDataSetChanged()

                            // 初始加载时播放第一个视频
                            if (!isLoad && videoList.isNotEmpty()) {
                                // 确保列表已经更新完成，找到第一个视频
                                rvVideoList?.post {
                                    // 找到第一个是视频的项目
                                    val firstVideoIndex =
                                        videoList.indexOfFirst { it.dynamicType == 1 && !it.video.isNullOrEmpty() }
                                    // After a refresh, the first post that has a video URL starts
                                    // playing, even when image posts come before it.
                                    if (firstVideoIndex >= 0) {
                                        playVideo(firstVideoIndex)
                                    }
                                }
                            }
                        } else {
                            if (!isLoad) {
                                // An empty first page keeps the existing list and only shows a "no
                                // data" toast.
                                ToastUtils.showShort("暂无数据")
                            } else {
                                // An empty next page rolls the page number back so the same page
                                // is asked for again.
                                pageNum--
                            }
                        }
                    } else {
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                // On network failure, clears the flag, rolls back a load-more page number and
                // shows the message.
                override fun onFailed(t: String?) {
                    isLoadingData = false
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * 点赞
     */
    private fun updatebgimage(id:String,ivLike:ImageView,recomBean: RecomBean){
        // Sends updateDynamicLike with the post id; the callback object gets the item, the
        // fragment and the like icon.
        HttpRequest.send(HttpManager.request().updateDynamicLike("$id"),
            DynamicRecomFragmentUpdatebgimageClosure(recomBean,this@DynamicRecomFragment,ivLike))
    }

    /**
     * 动态收藏
     */
    private fun updateDynamicLike(id:String,ivFavorite:ImageView,recomBean: RecomBean){
        // Sends updateDynamicCollect with the post id; the callback object gets the item, the
        // fragment and the collect icon.
        HttpRequest.send(HttpManager.request().updateDynamicCollect("$id"),
            DynamicRecomFragmentUpdateDynamicLikeClosure(recomBean,this@DynamicRecomFragment,ivFavorite))
    }

    /**
     * 关注
     */
    private fun followSinger(id:String,ivFollow:ImageView,recomBean: RecomBean){
        // Sends followSinger with the author's userId and the fixed second argument "1"; the
        // callback object gets the item, the fragment and the follow icon.
        HttpRequest.send(HttpManager.request().followSinger("$id","1"),
            DynamicRecomFragmentFollowSingerClosure(recomBean,this@DynamicRecomFragment,ivFollow))
    }

    /**
     * 获取评论列表
     */
    private fun getCommentList(id:String){
        // A tap while the popup is open closes it. Otherwise the popup is set to this post id and
        // shown.
        if (popupRecomList != null){
            if (popupRecomList!!.isShowing){
                popupRecomList!!.dismiss()
            }else{
                popupRecomList!!.setdynamicId(id,2)
                popupRecomList!!.showPopupWindow()
            }
        }
    }

    /**
     * Pauses the current row's player only when its holder still exists and the global manager
     * reports playback, then pauses the manager itself.
     */
    override fun onPause() {
        super.onPause()
        // 暂停视频播放
        if (currentPlayPosition >= 0 && currentPlayPosition < videoList.size) {
            var currentPlayer: GSYBaseVideoPlayer? = null
            val layoutManager = rvVideoList?.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val kidsmLayoutManager = layoutManager
            }
            val viewHolder =
                rvVideoList?.findViewHolderForAdapterPosition(currentPlayPosition) as? BaseViewHolder
            val gsyPlayer =
                viewHolder?.getCurrentView<CustomVideoPlayer>(R.id.gsyPlayer)
            currentPlayer = gsyPlayer?.currentPlayer
            if ((currentPlayer != null) &&  GSYVideoManager.instance()
                    .curPlayerManager != null &&  GSYVideoManager.instance()
                    .curPlayerManager.isPlaying
            ) {
                gsyPlayer?.onVideoPause()
            }
        }
        // Runs even when no row is current.
        GSYVideoManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Resumes through the manager only; currentPlayPosition is kept, so the same row
        // continues.
        GSYVideoManager.onResume()
    }

    /**
     * Releases the current row's player only if its holder still exists, then resets the play
     * index so a new view starts with nothing playing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // 释放当前视频播放器资源
        if (currentPlayPosition >= 0 && currentPlayPosition < videoList.size) {
            val layoutManager = rvVideoList?.layoutManager
            if (layoutManager is LinearLayoutManager) {
                val kidsmLayoutManager = layoutManager
            }
            val viewHolder =
                rvVideoList?.findViewHolderForAdapterPosition(currentPlayPosition) as? BaseViewHolder
            val gsyPlayer =
                viewHolder?.getCurrentView<CustomVideoPlayer>(R.id.gsyPlayer)
            gsyPlayer?.release()
        }
        currentPlayPosition = -1

        // The same snap helper is attached again when initView runs for a new view, so detaching
        // here removes its listeners from the old RecyclerView.
        snapHelper.attachToRecyclerView(null)
    }

    /**
     * Layout inflated for this fragment; initView looks up rvMediaList in it.
     */
    override fun layoutID(): Int {
        return R.layout.activity_recom_item
    }
}
