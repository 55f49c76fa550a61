/*
 * Shows RecomBean posts in a RecyclerView, picking a video layout or an image-carousel layout from
 * each item's contentType. The adapter keeps a single playing position in currentPlayPosition.
 * Callers move it through playVideo, pauseCurrentVideo and releaseAllVideos, which refresh rows
 * with notifyItemChanged so that VideoViewHolder.bind decides on rebind whether its player starts.
 * Both holders bind the same post details (author, text, linked music card, like/collect/follow
 * state), gate user actions on AppUtils.isLogin2Jump(), and send like, collect, follow and delete
 * requests through HttpRequest. The image holder pages the post's comma-separated images through a
 * ViewPager with a dot indicator and opens a download dialog on long press.
 */
package com.valravex.music.adapter

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.custom.CustomVideoPlayer
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDynamic
import com.valravex.music.popup.PopupRecomList
import com.valravex.music.popup.PopupTextDynamic
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.github.chrisbanes.photoview.PhotoView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.norvino.baselib.custom.HackyViewPager
import com.norvino.baselib.http.HttpRequest

// 支持视频和图片两种类型的统一Adapter
class MediaListAdapter(private val mediaList: ArrayList<RecomBean>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adapter position of the video that should be playing, or -1 for none. playVideo sets it,
     * pauseCurrentVideo clears it, and VideoViewHolder.bind reads it to decide whether a freshly
     * bound player starts.
     */
    private var currentPlayPosition = -1

    /**
     * These values are compared directly with RecomBean.contentType, so they must match the codes
     * the data carries.
     */
    companion object {
        private const val TYPE_IMAGE = 1
        private const val TYPE_VIDEO = 2
    }

    override fun getItemViewType(position: Int): Int {
        // contentType is returned unchanged, so a code other than 1 or 2 still reaches
        // onCreateViewHolder, where the else branch inflates the image layout.
        return mediaList[position].contentType
    }

    /**
     * The view type decides the layout, and the layout decides the holder class; items with an
     * unknown type get an ImageViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_VIDEO -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_media_video, parent, false)
                VideoViewHolder(view)
            }
            TYPE_IMAGE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_media_image, parent, false)
                ImageViewHolder(view)
            }
            else -> {
                // 默认处理为图片类型
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_media_image, parent, false)
                ImageViewHolder(view)
            }
        }
    }

    /**
     * Dispatch goes by holder class rather than by contentType, so an item of unknown type is
     * bound as an image post.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mediaItem = mediaList[position]
        when (holder) {
            is VideoViewHolder -> holder.bind(mediaItem, position)
            is ImageViewHolder -> holder.bind(mediaItem, position)
        }
    }

    override fun getItemCount(): Int = mediaList.size

    /**
     * Stops whatever is playing and, if the item at position is a video, makes it the playing item
     * and starts its player once the RecyclerView has laid out.
     */
    fun playVideo(position: Int, recyclerView: RecyclerView? = null) {
        // Out-of-range positions return before anything happens, leaving the current video
        // untouched.
        if (position < 0 || position >= mediaList.size) return

        val mediaItem = mediaList[position]

        // 先暂停当前播放的视频
        pauseCurrentVideo(recyclerView)

        // The pause above always resets currentPlayPosition to -1 and queues a rebind of the old
        // row. Only a video item claims the slot again, so choosing an image item leaves nothing
        // playing.
        if (mediaItem.contentType == TYPE_VIDEO) {
            // This is set before posting, so if the row is rebound in the meantime, bind sees the
            // match and starts the player itself. With a null recyclerView this is the only way
            // playback can begin.
            currentPlayPosition = position

            // 使用 post 延迟执行
            recyclerView?.post {
                // Posting lets the RecyclerView finish the layout pass queued by
                // notifyItemChanged, so the holder found here is the rebound one. The lookup gives
                // null when the row is off screen, and then nothing starts here.
                val viewHolder =
                    recyclerView.findViewHolderForAdapterPosition(position) as? VideoViewHolder
                viewHolder?.let {
                    // 再次检查位置是否仍然有效
                    if (currentPlayPosition == position) {
                        // The second post waits one more frame on the player view. Both checks
                        // drop the start if another playVideo or pauseCurrentVideo ran in between.
                        // Example: playVideo(3) followed by playVideo(5) before these frames run
                        // leaves currentPlayPosition at 5, so the task for 3 does nothing.
                        it.videoPlayer.post {
                            if (currentPlayPosition == position) {
                                it.videoPlayer.startPlayLogic()
                                // 隐藏进度条和暂停游标，显示播放中
                                it.videoSeekBar.visibility = View.GONE
                                it.ivPause.visibility = View.GONE
                                it.view1.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pauses the tracked video, refreshes its row and clears the slot. With a recyclerView it
     * pauses the bound holder's own player; otherwise it falls back to the shared manager.
     */
    fun pauseCurrentVideo(recyclerView: RecyclerView? = null) {
        // An out-of-range index, including the idle value -1, is only reset to -1: no pause and no
        // row refresh happen.
        if (currentPlayPosition < 0 || currentPlayPosition >= mediaList.size) {
            currentPlayPosition = -1
            return
        }

        var handled = false

        // 尝试获取ViewHolder来准确暂停视频
        if (recyclerView != null) {
            val viewHolder =
                recyclerView.findViewHolderForAdapterPosition(currentPlayPosition) as? VideoViewHolder
            // The ?. chain gives null only when recyclerView has no VideoViewHolder bound at that
            // position. A non-null result therefore means this holder's player received
            // onVideoPause.
            val consume = viewHolder?.videoPlayer?.onVideoPause()
            if (consume != null) {
                handled = true
            }
        }

        // 如果没有ViewHolder，使用GSYVideoManager暂停
        if (!handled) {
            // The fallback pauses through the shared GSYVideoManager, which covers a recycled
            // holder and calls made without a RecyclerView.
            GSYVideoManager.onPause()
        }

        // The row refresh is queued, and bind runs later on a layout pass. Because
        // currentPlayPosition is reset to -1 right after, the rebound player takes the paused
        // branch of bind.
        notifyItemChanged(currentPlayPosition)
        currentPlayPosition = -1
    }

    /**
     * No RecyclerView is passed, so the pause always goes through GSYVideoManager.onPause before
     * the slot is cleared.
     */
    fun releaseAllVideos() {
        pauseCurrentVideo()
    }

    /**
     * Holder for video posts. It wires a CustomVideoPlayer with a tap overlay that toggles pause
     * and resume, a 0–100 seek bar, and side buttons for like, collect, follow, comment and a post
     * menu. Its popups are rebuilt on every bind, and its public views are reachable from the
     * request callbacks, which are handed this holder.
     */
    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val videoPlayer: CustomVideoPlayer = itemView.findViewById(R.id.videoPlayer)
        /**
         * Receives the taps that drive the pause/resume toggle set up in bind.
         */
        private val videoClickOverlay: View = itemView.findViewById(R.id.videoClickOverlay)
        val videoSeekBar: SeekBar = itemView.findViewById(R.id.videoSeekBar)
        val ivReplayButton: ImageView = itemView.findViewById(R.id.ivReplayButton)
        val ivPause: ImageView = itemView.findViewById(R.id.ivPause)

        val ivLike: ImageView = itemView.findViewById(R.id.ivLike)
        val ivFavorite: ImageView = itemView.findViewById(R.id.ivFavorite)
        val ivFollow: ImageView = itemView.findViewById(R.id.ivFollow)
        private val llLike: LinearLayout = itemView.findViewById(R.id.llLike)
        private val llMode: LinearLayout = itemView.findViewById(R.id.llMode)
        private val llFavorite: LinearLayout = itemView.findViewById(R.id.llFavorite)
        private val llComment: LinearLayout = itemView.findViewById(R.id.llComment)
        val tvLikeCount: TextView = itemView.findViewById(R.id.tvLikeCount)
        val tvFavoriteCount: TextView = itemView.findViewById(R.id.tvFavoriteCount)
        private val tvCommentCount: TextView = itemView.findViewById(R.id.tvCommentCount)

        private var pageNum = 1
        private val ivActionAvatar: RoundedImageView = itemView.findViewById(R.id.ivActionAvatar)

        private val imgCover: RoundedImageView = itemView.findViewById(R.id.imgCover)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tv_mode: TextView = itemView.findViewById(R.id.tv_mode)
        private val tvSingerName: TextView = itemView.findViewById(R.id.tvSingerName)
        val tvcontent: TextView = itemView.findViewById(R.id.tv_content)

        private val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        /**
         * Visible while the video plays and hidden while it is paused. Every branch here sets it
         * opposite to videoSeekBar and ivPause.
         */
        val view1: TextView = itemView.findViewById(R.id.view1)
        val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        private val qmu_music: QMUIConstraintLayout = itemView.findViewById(R.id.qmu_music)

        /**
         * Rebuilt by initVideoPlayer on each bind that has a video URL.
         */
        private var optionBuilder: GSYVideoOptionBuilder? = null
        /**
         * URL of the item last bound to this holder. The queued start in bind compares it with its
         * own item, so a start queued for an earlier item is dropped after a rebind.
         */
        private var currentUrl: String? = null

        private var popupRecomList: PopupRecomList? = null

        private var popuptextdynamic: PopupTextDynamic? = null

        /**
         * True only between the start and the end of a user drag on videoSeekBar.
         */
        var isUserSeeking = false

        /**
         * Replaced on every bind. The llMode click handler reads it at click time, so assigning it
         * later in bind still reaches the handler.
         */
        var popupMusicDetail: PopupMusicDynamic? = null

        /**
         * Resets the overlay to its playing look, fills the post views, attaches click handlers
         * and popups, then releases and rebuilds the player. The player starts only when position
         * matches currentPlayPosition.
         */
        fun bind(mediaItem: RecomBean, position: Int) {
            // The tag holds the adapter position; initVideoPlayer sets it again at its end.
            videoPlayer.tag = position

            // Recycled holders may still show another item's paused look, so the playing look is
            // restored before anything else.
            videoSeekBar.visibility = View.GONE
            ivPause.visibility = View.GONE
            view1.visibility = View.VISIBLE

            // 设置整个视频控件的点击事件
            videoClickOverlay.setOnClickListener {
                // The player state is read at click time. The final else branch restarts playback
                // without changing the seek bar, cursor or view1.
                if (videoPlayer.isInPlayingState) {
                    // 正在播放状态 -> 点击后显示进度条和暂停游标
                    videoSeekBar.visibility = View.VISIBLE
                    ivPause.visibility = View.VISIBLE
                    view1.visibility = View.GONE
                    videoPlayer.onVideoPause()
                } else if (videoPlayer.isInPauseState) {
                    // 暂停状态 -> 点击后隐藏进度条和暂停游标，显示播放中
                    videoSeekBar.visibility = View.GONE
                    ivPause.visibility = View.GONE
                    view1.visibility = View.VISIBLE
                    videoPlayer.onVideoResume(false)
                } else {
                    // 其他状态（错误、完成等） -> 重新开始播放
                    videoPlayer.startPlayLogic()
                }
            }

            // 设置文本内容
            if (!TextUtils.isEmpty(mediaItem.createTime)) {
                // An empty createTime leaves whatever text a previous item put into the recycled
                // view.
                tv_time.text = mediaItem.createTime
            }
            // Null and empty content both become "".
            val content = if (!TextUtils.isEmpty(mediaItem.content)) mediaItem.content else ""
            tvcontent.text = content

            // Prefers singerName, then nickname. For example, an empty singerName with nickname
            // "Ann" gives the title "@Ann"; if both are empty the title is just "@".
            val nick:String = if (!TextUtils.isEmpty(mediaItem.singerName)) {
                mediaItem.singerName.toString()
            } else if (!TextUtils.isEmpty(mediaItem.nickname)) {
                mediaItem.nickname.toString()
            } else {
                ""
            }
            tv_title.text = "@$nick"

            // The music card is shown only when musicId is non-empty, yet the click listener below
            // is attached in both cases.
            if (!TextUtils.isEmpty(mediaItem.musicId)) {
                qmu_music.visibility = View.VISIBLE
                Glide.with(itemView.context)
                    .load(mediaItem.relateImg)
                    .centerCrop()
                    .into(imgCover)
                tvName.text = mediaItem.relateName
                tvSingerName.text = mediaItem.relateSingerName
            } else {
                qmu_music.visibility = View.GONE // 没有音乐信息，隐藏
            }

            // relateType 0 opens the track page with position -1, 1 opens the album page and 2
            // opens the MV page, each with musicId as "id". Any other value does nothing.
            qmu_music.setOnClickListener {
                // 音乐点击事件
                when (mediaItem.relateType) {
                    0 -> {
                        // 单曲详情
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem.musicId.toString())
                        bundle.putInt("position", -1)
                        itemView.context.startActivity(
                            Intent(itemView.context, MusicDetailActivity::class.java).putExtras(
                                bundle
                            )
                        )
                    }

                    1 -> {
                        // 专辑详情
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem.musicId.toString())
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                AlbumDetailActivity::class.java
                            ).putExtras(bundle)
                        )
                    }

                    2 -> {
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem.musicId.toString())
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                MvActivity::class.java
                            ).putExtras(bundle)
                        )
                    }
                }
            }

            // 设置重播按钮点击事件
            ivReplayButton.setOnClickListener {
                // 重新开始播放
                videoPlayer.seekTo(0)
                // Seeks to the start before starting, then hides the replay button.
                videoPlayer.startPlayLogic()
                ivReplayButton.visibility = View.GONE
            }

            // 设置暂停按钮点击事件
            ivPause.setOnClickListener {
                // 隐藏进度条和暂停游标，显示播放中
                videoSeekBar.visibility = View.GONE
                // Resumes with the same view changes as the paused branch of the overlay toggle.
                ivPause.visibility = View.GONE
                view1.visibility = View.VISIBLE
                // 继续播放
                videoPlayer.onVideoResume(false)
            }

            // The placeholder shows while the avatar loads or when headImg gives nothing to load.
            Glide.with(itemView.context)
                .load(mediaItem.headImg)
                .centerCrop()
                .placeholder(R.drawable.icon_mrtx)
                .into(ivActionAvatar)

            // Counts are shown as the item carries them; nothing in this method changes them after
            // a click.
            tvLikeCount.text = mediaItem.likeCount.toString()
            tvCommentCount.text = mediaItem.commentCount.toString()
            tvFavoriteCount.text = mediaItem.collectCount.toString()

            // New popups on every bind replace this holder's earlier ones, each sized to half the
            // screen height.
            popupRecomList = PopupRecomList(
                itemView.context,
                0,
                ScreenUtils.getScreenHeight() / 2
            )

            popuptextdynamic = PopupTextDynamic(
                itemView.context,
                content.toString(),
                nick,
                ScreenUtils.getScreenHeight() / 2
            )

            // Each of these three flags is compared with 1, and any other value, including 0,
            // selects the "off" icon.
            if (mediaItem.isLike == 1) {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_like).into(ivLike)
            } else {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_liken).into(ivLike)
            }

            if (mediaItem.isCollect == 1) {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_collect).into(ivFavorite)
            } else {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_collectn).into(ivFavorite)
            }

            if (mediaItem.isFollow == 1) {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_yes).into(ivFollow)
            } else {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_add).into(ivFollow)
            }

            // Each action below runs only when AppUtils.isLogin2Jump() returns true.
            llLike.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    updatebgimage(mediaItem)
                }
            }

            llFavorite.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    updateDynamicLike(mediaItem)
                }
            }

            ivFollow.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    followSinger(mediaItem)
                }
            }

            ivActionAvatar.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    val bundle = Bundle()
                    bundle.putString("id", mediaItem.userId.toString())
                    itemView.context.startActivity(
                        Intent(
                            itemView.context,
                            PersonalMainActivity::class.java
                        ).putExtras(bundle)
                    )
                }
            }

            // Builds an ArticleBean from the post, with nickname as title and the video cover as
            // image, hands it to the menu popup, then toggles the popup.
            llMode.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    val articleBean = ArticleBean()
                    articleBean.id = mediaItem.id.toString()
                    articleBean.title = mediaItem.nickname.toString()
                    articleBean.content = mediaItem.content.toString()
                    articleBean.img = mediaItem.videoCover.toString()

                    popupMusicDetail?.setdynamicId(articleBean)
                    popupMusicDetail?.let { popup ->
                        if (popup.isShowing) {
                            popup.dismiss()
                        } else {
                            popup.showPopupWindow()
                        }
                    }
                }

            }

            // The post id and the value 2 are passed only when the popup opens, not when it is
            // dismissed.
            llComment.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    popupRecomList?.let { popup ->
                        if (popup.isShowing) {
                            popup.dismiss()
                        } else {
                            popup.setdynamicId(mediaItem.id.toString(), 2)
                            popup.showPopupWindow()
                        }
                    }
                }
            }

            tv_mode.setOnClickListener {
                // 显示内容
                popuptextdynamic?.let { popup ->
                    if (popup.isShowing) {
                        popup.dismiss()
                    } else {
                        popup.showPopupWindow()
                    }
                }
            }

            // 1 when the logged-in user's id equals the post's userId, otherwise 2, which includes
            // the case where no user is logged in. The value selects how PopupMusicDynamic is
            // built.
            var num = 2
            if (MyApp.userBean != null) {
                if (TextUtils.equals(MyApp.userBean!!.id, mediaItem.userId.toString())) {
                    num = 1
                }
            }

            popupMusicDetail = PopupMusicDynamic(itemView.context, num)

            // The clicked value is turned into a string. "2" calls deletedynamic for this post and
            // shows no toast. Any other value shows a toast starting with the post ID text, with
            // extra text appended for the label strings it matches.
            popupMusicDetail!!.onItemClickListener = object : OnItemClickListener<Int> { override fun onClick(t: Int?) { val it = t.toString()
                // 帖子举报点击事件

                if (AppUtils.isLogin2Jump()) {
                    var content = "帖子ID：" + mediaItem.id.toString()

                    if (it == "2") {
                        deletedynamic(mediaItem.id.toString())
                    } else if (it == "标为敏感") {
                        content += "，用户ID：" + mediaItem.userId.toString() + "，标为敏感"
                    } else if (it == "取消敏感") {
                        content += "，标为取消敏感"
                    } else if (it == "用户拉黑") {
                        content += "，用户ID：" + mediaItem.userId.toString() + "，标为用户拉黑"
                    }

                    if (it != "2") {
                        ToastUtils.showShort(content)
                    }
                }
            } }

            // 评论弹窗的条目点击事件
            popupRecomList?.onItemClickListener = object : OnItemClickListener<Int> { override fun onClick(t: Int?) {
            } }

            // Recorded before the release, so the check in the queued start below reads this
            // item's URL.
            currentUrl = mediaItem.video
            // 释放之前的播放器
            videoPlayer.onVideoPause()
            // Pausing and releasing before initVideoPlayer stops a recycled holder from keeping
            // the previous item's stream.
            videoPlayer.release()

            // 再初始化播放器
            initVideoPlayer(videoPlayer, mediaItem, position)

            // 如果这是当前应该播放的视频，开始播放
            if (this@MediaListAdapter.currentPlayPosition == position) {
                // The start is deferred to the next frame and re-checked against both the playing
                // slot and currentUrl, since a rebind in between changes either one.
                videoPlayer.post {
                    // 确保还是当前应该播放的视图
                    if (this@MediaListAdapter.currentPlayPosition == position &&
                        currentUrl == mediaItem.video
                    ) {
                        videoPlayer.startPlayLogic()
                        // 视频开始播放后，确保重放按钮隐藏
                        ivReplayButton.visibility = View.GONE
                    }
                }
            } else {
                // 确保其他视频暂停
                videoPlayer.onVideoPause()
            }

            tvcontent.post {
            }
        }

        /**
         * Sends the delete request for post mid; the callback object handles the result.
         */
        private fun deletedynamic(mid: String) {
            HttpRequest.send(
                HttpManager.request().deletedynamic(mid),
                VideoViewHolderDeletedynamic1()
            )
        }

        /**
         * Sends updateDynamicCollect for the post id. It is reached from llFavorite, and the
         * callback receives the item and this holder.
         */
        private fun updateDynamicLike(item: RecomBean) {
            HttpRequest.send(
                HttpManager.request().updateDynamicCollect(item.id.toString()),
                VideoViewHolderUpdateDynamicLike1(item, this)
            )
        }

        /**
         * Sends updateDynamicLike for the post id. It is reached from llLike, and the callback
         * receives the item and this holder.
         */
        private fun updatebgimage(item: RecomBean) {
            HttpRequest.send(
                HttpManager.request().updateDynamicLike(item.id.toString()),
                VideoViewHolderUpdatebgimage1(item, this)
            )
        }

        /**
         * Sends a follow request for the post author's userId with the value "1".
         */
        private fun followSinger(item: RecomBean) {
            HttpRequest.send(
                HttpManager.request().followSinger(item.userId.toString(), "1"),
                VideoViewHolderFollowSinger1(item, this)
            )
        }

        /**
         * Builds player options from the item, attaches them to gsyPlayer, and links videoSeekBar
         * to the player's position as a percentage.
         */
        private fun initVideoPlayer(
            gsyPlayer: CustomVideoPlayer,
            mediaItem: RecomBean,
            position: Int
        ) {
            val videoUrl = mediaItem.video
            // A null or empty URL returns before any options are built, so the player stays
            // released from bind.
            if (videoUrl.isNullOrEmpty()) {
                return
            }

            val videoCover = ImageView(itemView.context)
            videoCover.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(itemView.context)
                .load(if (mediaItem.videoCover == null) mediaItem.video else mediaItem.videoCover)
                .into(videoCover)

            // 使用 GSYVideoOptionBuilder 构建配置
            optionBuilder = GSYVideoOptionBuilder()
                .setUrl(mediaItem.video)
                .setCacheWithPlay(true)
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setSeekRatio(1F)
                .setGSYVideoProgressListener(VideoViewHolderInitVideoPlayer1(this))
                .setVideoAllCallBack(VideoViewHolderInitVideoPlayer2(this))

            // build applies the options to this player. The progress listener and the all-callback
            // both receive this holder.
            optionBuilder?.build(gsyPlayer)

            // 设置进度条拖动监听
            videoSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    // Only drags by the user seek; progress set from code does not move the
                    // player.
                    if (fromUser) {
                        // 更新视频播放器的进度
                        val duration = gsyPlayer.duration
                        // progress is a percentage because max is 100. For example, a duration of
                        // 200000 with progress 25 seeks to 50000.
                        val seekPosition = (duration * progress / 100).toLong()
                        gsyPlayer.seekTo(seekPosition)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    isUserSeeking = true
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    isUserSeeking = false
                }
            })

            // 设置进度条最大值
            videoSeekBar.max = 100
            // Every bound item starts with the bar at 0.
            videoSeekBar.progress = 0

            // 设置Tag，用于识别当前播放器
            gsyPlayer.tag = position
        }
    }

    // 图片布局的ViewHolder
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 图片布局的控件
        val ivLike: ImageView = itemView.findViewById(R.id.ivLike)
        val ivFavorite: ImageView = itemView.findViewById(R.id.ivFavorite)

        val ivFollow: ImageView = itemView.findViewById(R.id.ivFollow)
        private val llLike: LinearLayout = itemView.findViewById(R.id.llLike)
        private val llMode: LinearLayout = itemView.findViewById(R.id.llMode)
        private val llFavorite: LinearLayout = itemView.findViewById(R.id.llFavorite)
        private val llComment: LinearLayout = itemView.findViewById(R.id.llComment)
        val tvLikeCount: TextView = itemView.findViewById(R.id.tvLikeCount)
        val tvFavoriteCount: TextView = itemView.findViewById(R.id.tvFavoriteCount)
        private val tvCommentCount: TextView = itemView.findViewById(R.id.tvCommentCount)

        private val ivActionAvatar: RoundedImageView = itemView.findViewById(R.id.ivActionAvatar)

        /**
         * Pages through the post's images, fed by myPagerApdapter from imgList.
         */
        private val vPagerPics: HackyViewPager = itemView.findViewById(R.id.vPagerPics)
        /**
         * Holds one dot per image, built by initIndicator and recoloured by updateIndicator.
         */
        private val llIndicator: LinearLayout = itemView.findViewById(R.id.llIndicator)

        private val imgCover: RoundedImageView = itemView.findViewById(R.id.imgCover)
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvSingerName: TextView = itemView.findViewById(R.id.tvSingerName)

        val tv_mode: TextView = itemView.findViewById(R.id.tv_mode)
        val tvcontent: TextView = itemView.findViewById(R.id.tv_content)
        private val tv_title: TextView = itemView.findViewById(R.id.tv_title)
        private val tv_time: TextView = itemView.findViewById(R.id.tv_time)
        private val qmu_music: QMUIConstraintLayout = itemView.findViewById(R.id.qmu_music)

        var popupMusicDetail: PopupMusicDynamic? = null
        private var popupRecomList: PopupRecomList? = null
        private var popuptextdynamic: PopupTextDynamic? = null
        /**
         * Cleared and refilled on each bind. myPagerApdapter reads it by position, so it must be
         * filled before the adapter is set.
         */
        private var imgList: ArrayList<String> = ArrayList()
        private var pageNum = 1

        // 内部类：图片轮播适配器
        inner class myPagerApdapter : PagerAdapter() {
            /**
             * Each page object is the PhotoView itself, so a view matches its object by equality.
             */
            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }

            /**
             * Creates a zoomable page for imgList[position], starts loading it with a placeholder
             * and adds it to the container at full size.
             */
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // 使用PhotoView容器来支持缩放功能
                val photoView = PhotoView(container.context)
                Glide.with(itemView.context)
                    .load(imgList[position])
                    .placeholder(R.drawable.bg_img_def)
                    .into(photoView)

                // 设置长按事件
                photoView.setOnLongClickListener {
                    // The URL is read when the long press happens.
                    val imageUrl = imgList[position]
                    showDownloadDialog(imageUrl)
                    // Returning true consumes the long press.
                    true
                }

                container.addView(
                    photoView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                return photoView
            }

            override fun getCount(): Int {
                return imgList.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                // The object is the PhotoView returned by instantiateItem.
                container.removeView(`object` as View)
            }
        }

        /**
         * Fills the post views and the music card, loads the images into the pager and dots, then
         * attaches click handlers and rebuilds the popups. The order is the same as in the video
         * holder, without any player.
         */
        fun bind(mediaItem: RecomBean, position: Int) {
            // 绑定图片相关数据
            if (!TextUtils.isEmpty(mediaItem.createTime)) {
                tv_time.text = mediaItem.createTime
            }

            if (!TextUtils.isEmpty(mediaItem.musicId)) {
                qmu_music.visibility = View.VISIBLE
                Glide.with(itemView.context)
                    .load(mediaItem.relateImg)
                    .centerCrop()
                    .into(imgCover)
                tvName.text = mediaItem.relateName
                tvSingerName.text = mediaItem.relateSingerName
            } else {
                qmu_music.visibility = View.GONE // 没有音乐信息，隐藏
            }

            val content = if (!TextUtils.isEmpty(mediaItem.content)) mediaItem.content else ""
            tvcontent.text = content

            val nick:String = if (!TextUtils.isEmpty(mediaItem.singerName)) {
                mediaItem.singerName.toString()
            } else if (!TextUtils.isEmpty(mediaItem.nickname)) {
                mediaItem.nickname.toString()
            } else {
                ""
            }
            tv_title.text = "@$nick"

            qmu_music.setOnClickListener {
                // 音乐点击事件
                when (mediaItem.relateType) {
                    0 -> {
                        // 单曲详情
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem.musicId.toString())
                        bundle.putInt("position", -1)
                        itemView.context.startActivity(
                            Intent(itemView.context, MusicDetailActivity::class.java).putExtras(
                                bundle
                            )
                        )
                    }

                    1 -> {
                        // 专辑详情
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem.musicId.toString())
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                AlbumDetailActivity::class.java
                            ).putExtras(bundle)
                        )
                    }

                    2 -> {
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem.musicId.toString())
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                MvActivity::class.java
                            ).putExtras(bundle)
                        )
                    }
                }
            }

            // 设置图片轮播数据
            imgList.clear()
            // A value containing a comma is split. For example, "a.jpg,b.jpg" gives two pages and
            // shows the dots, a single value gives one page and hides them, and empty images leave
            // imgList empty.
            if (!TextUtils.isEmpty(mediaItem.images) && mediaItem.images.contains(",")) {
                // 多张图片时需要分割
                val images = mediaItem.images.split(",")
                if (!images.isNullOrEmpty()) {
                    imgList.addAll(images)
                }
                llIndicator.visibility = View.VISIBLE
            } else if (!TextUtils.isEmpty(mediaItem.images)) {
                // 单张图片
                imgList.add(mediaItem.images)
                llIndicator.visibility = View.GONE
            }

            // 设置ViewPager适配器
            vPagerPics.adapter = myPagerApdapter()

            // 初始化指示器
            initIndicator()

            // ViewPager页面切换监听
            vPagerPics.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Only page selection is handled; it recolours the dots.
                override fun onPageSelected(position: Int) {
                    // 更新指示器
                    updateIndicator(position)
                }
            })

            // 设置用户头像
            Glide.with(itemView.context)
                .load(mediaItem.headImg)
                .centerCrop()
                .into(ivActionAvatar)

            ivActionAvatar.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    val bundle = Bundle()
                    bundle.putString("id", mediaItem.userId.toString())
                    itemView.context.startActivity(
                        Intent(
                            itemView.context,
                            PersonalMainActivity::class.java
                        ).putExtras(bundle)
                    )
                }
            }

            // 设置互动数据
            tvLikeCount.text = mediaItem.likeCount.toString()
            // Counts are shown as the item carries them, as in the video holder.
            tvCommentCount.text = mediaItem.commentCount.toString()
            tvFavoriteCount.text = mediaItem.collectCount.toString()

            // 初始化弹窗
            popupRecomList = PopupRecomList(itemView.context, 0, ScreenUtils.getScreenHeight() / 2)
            // The text popup receives the same content and nick shown in the row.
            popuptextdynamic = PopupTextDynamic(
                itemView.context,
                content.toString(),
                nick,
                ScreenUtils.getScreenHeight() / 2
            )

            // 设置点赞状态
            if (mediaItem.isLike == 1) {
                // Each of these three flags is compared with 1, and any other value selects the
                // "off" icon.
                Glide.with(itemView.context).load(R.mipmap.ic_recom_like).into(ivLike)
            } else {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_liken).into(ivLike)
            }

            // 设置收藏状态
            if (mediaItem.isCollect == 1) {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_collect).into(ivFavorite)
            } else {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_collectn).into(ivFavorite)
            }

            if (mediaItem.isFollow == 1) {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_yes).into(ivFollow)
            } else {
                Glide.with(itemView.context).load(R.mipmap.ic_recom_add).into(ivFollow)
            }

            llLike.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    updatebgimage(mediaItem)
                }
            }

            llFavorite.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    updateDynamicLike(mediaItem)
                }
            }

            ivFollow.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    followSinger(mediaItem)
                }
            }

            llMode.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    val articleBean = ArticleBean()
                    articleBean.id = mediaItem.id.toString()
                    articleBean.title = mediaItem.nickname.toString()
                    articleBean.content = mediaItem.content.toString()
                    //若有图片则取第一张图片
                    if (imgList != null && imgList.size > 0) {
                        articleBean.img = imgList[0]
                    }
                    popupMusicDetail?.setdynamicId(articleBean)
                    popupMusicDetail?.let { popup ->
                        if (popup.isShowing) {
                            popup.dismiss()
                        } else {
                            popup.showPopupWindow()
                        }
                    }
                }

            }


            // 评论点击事件
            llComment.setOnClickListener {
                if (AppUtils.isLogin2Jump()) {
                    popupRecomList?.let { popup ->
                        if (popup.isShowing) {
                            popup.dismiss()
                        } else {
                            popup.setdynamicId(mediaItem.id.toString(),2)
                            popup.showPopupWindow()
                        }
                    }
                }
            }


            tv_mode.setOnClickListener {
                // 显示内容
                popuptextdynamic?.let { popup ->
                    if (popup.isShowing) {
                        popup.dismiss()
                    } else {
                        popup.showPopupWindow()
                    }
                }
            }

            // 1 when the logged-in user owns the post, otherwise 2, including when no one is
            // logged in.
            var num = 2
            if (MyApp.userBean != null) {
                if (TextUtils.equals(MyApp.userBean!!.id, mediaItem.userId.toString())) {
                    num = 1
                }
            }

            popupMusicDetail = PopupMusicDynamic(itemView.context, num)
            // Same rule as the video holder: "2" deletes without a toast, and any other value
            // shows a toast built from the post ID.
            popupMusicDetail!!.onItemClickListener = object : OnItemClickListener<Int> { override fun onClick(t: Int?) { val it = t.toString()
                // 帖子举报点击事件

                if (AppUtils.isLogin2Jump()) {
                    var content = "帖子ID：" + mediaItem.id.toString()

                    if (it == "2") {
                        deletedynamic(mediaItem.id.toString())
                    } else if (it == "标为敏感") {
                        content += "，用户ID：" + mediaItem.userId.toString() + "，标为敏感"
                    } else if (it == "取消敏感") {
                        content += "，标为取消敏感"
                    } else if (it == "用户拉黑") {
                        content += "，用户ID：" + mediaItem.userId.toString() + "，标为用户拉黑"
                    }

                    if (it != "2") {
                        ToastUtils.showShort(content)
                    }
                }
            } }

            // 评论弹窗的条目点击事件
            popupRecomList?.onItemClickListener = object : OnItemClickListener<Int> { override fun onClick(t: Int?) {
            } }

            tvcontent.post {
            }
        }

        // 初始化指示器
        private fun initIndicator() {
            // Zero or one image hides the dots and builds none.
            if (imgList.size <= 1) {
                llIndicator.visibility = View.GONE
                return
            } else {
                llIndicator.visibility = View.VISIBLE
            }

            // 清除原有的点
            llIndicator.removeAllViews()

            // 创建新的指示器点
            for (i in imgList.indices) {
                // Each dot is an 8dp oval with 4dp on each side, so three images take 3 × 16 =
                // 48dp. The first dot starts opaque white and the rest translucent white.
                val radio = View(itemView.context)
                val size = SizeUtils.dp2px(8f)
                val margin = SizeUtils.dp2px(4f)
                val layoutParams = LinearLayout.LayoutParams(size, size)
                layoutParams.setMargins(margin, 0, margin, 0)
                radio.layoutParams = layoutParams

                val gradientDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    if (i == 0) {
                        setColor(Color.parseColor("#FFFFFF"))
                    } else {
                        setColor(Color.parseColor("#80FFFFFF"))
                    }
                }

                radio.background = gradientDrawable
                llIndicator.addView(radio)
            }
        }

        // 更新指示器选中状态
        private fun updateIndicator(position: Int) {
            // Returns early for zero or one image, since initIndicator built no dots then.
            if (llIndicator == null || imgList.size <= 1) return

            val childCount = llIndicator.childCount
            // Every dot gets a fresh drawable, and only the dot at index position gets opaque
            // white.
            for (i in 0 until childCount) {
                val child = llIndicator.getChildAt(i)
                val gradientDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    if (i == position) {
                        setColor(Color.parseColor("#FFFFFF"))
                    } else {
                        setColor(Color.parseColor("#80FFFFFF"))
                    }
                }
                child.background = gradientDrawable
            }
        }

        /**
         * Sends the delete request for post mid; the callback object handles the result.
         */
        private fun deletedynamic(mid: String) {
            HttpRequest.send(
                HttpManager.request().deletedynamic(mid),
                ImageViewHolderDeletedynamic1()
            )
        }

        /**
         * Sends updateDynamicCollect for the post id. It is reached from llFavorite, and the
         * callback receives the item and this holder.
         */
        private fun updateDynamicLike(item: RecomBean) {
            HttpRequest.send(
                HttpManager.request().updateDynamicCollect(item.id.toString()),
                ImageViewHolderUpdateDynamicLike1(item, this)
            )
        }

        /**
         * Sends updateDynamicLike for the post id. It is reached from llLike, and the callback
         * receives the item and this holder.
         */
        private fun updatebgimage(item: RecomBean) {
            HttpRequest.send(
                HttpManager.request().updateDynamicLike(item.id.toString()),
                ImageViewHolderUpdatebgimage1(item, this)
            )
        }

        /**
         * Sends a follow request for the post author's userId with the value "1".
         */
        private fun followSinger(item: RecomBean) {
            HttpRequest.send(
                HttpManager.request().followSinger(item.userId.toString(), "1"),
                ImageViewHolderFollowSinger1(item, this)
            )
        }

        /**
         * Confirming calls downloadImage with the long-pressed URL; cancelling only closes the
         * dialog.
         */
        private fun showDownloadDialog(imageUrl: String) {
            AlertDialog.Builder(itemView.context)
                .setTitle("下载图片")
                .setMessage("是否下载该图片到本地？")
                .setPositiveButton("确定") { _, _ ->
                    // 执行下载
                    downloadImage(imageUrl)
                }
                .setNegativeButton("取消", null)
                .show()
        }

        private fun downloadImage(imageUrl: String) {
            // An empty URL shows a toast and stops before Glide is called.
            if (TextUtils.isEmpty(imageUrl)) {
                ToastUtils.showShort("图片地址为空")
                return
            }

            // 使用Glide加载图片
            Glide.with(itemView.context)
                .asBitmap()
                .load(imageUrl)
                .into(object : com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
                    ) {
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    // A failed load shows a toast.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        ToastUtils.showShort("图片加载失败")
                    }
                })
        }
    }
}
