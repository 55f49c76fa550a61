/*
 * Shows one recommended feed post, passed in as a serialized RecomBean, either as a video in a
 * GSY-based player or as a swipeable image gallery with dot indicators, along with the author's
 * avatar, like, favorite and follow state and an optional linked music card. initView must run
 * before initData, because initData writes into views that initView looks up and asserts several
 * of them non-null. Taps on the registered views arrive in onClickView. From there the activity
 * sends like, favorite, follow and delete requests through HttpRequest, opens the comment popup or
 * the more-actions popup, or starts detail screens. imgList is shared state: initData fills it,
 * and the pager adapter, the indicator code and the more-actions payload all read it. The
 * lifecycle overrides pause, resume and release the player.
 */
package com.valravex.music.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.activity.personal.FeedbackActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.custom.CustomVideoPlayer
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.ImplVideoAllCallBack
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupMusicDynamic
import com.valravex.music.popup.PopupRecomList
import com.norvino.baselib.utils.FileUtil
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.github.chrisbanes.photoview.PhotoView
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.HackyViewPager
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.FileUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import java.io.File
import java.io.FileOutputStream

/**
 * Registered as the click listener for nine views in initView; their taps are handled by id in
 * onClickView.
 */
class RecomDynamicActivity : BaseActivity(), IClickListener {
    /**
     * Image URLs in page order, taken from the post's comma-separated images field. initData fills
     * it before the adapter is set, and it does not change afterwards, so the adapter never needs
     * notifying.
     */
    private val imgList: ArrayList<String> = ArrayList()
    /**
     * The post being shown; it stays null when the "RecomBean" extra is absent. The like, favorite
     * and follow handlers assert it non-null with !!.
     */
    var mediaItem: RecomBean? = null
    var btnBack: RelativeLayout? = null
    var ivReplayButton: ImageView? = null
    var llIndicator: LinearLayout? = null
    private var imgCover: RoundedImageView? = null
    private var tvName: TextView? = null
    private var tvSingerName: TextView? = null
    private var qmu_music: QMUIConstraintLayout? = null
    var vPagerPics: HackyViewPager? = null
    var ivActionAvatar: RoundedImageView? = null
    private var pageNum = 1
    var videoPlayer: CustomVideoPlayer? = null
    private var orientationUtils: OrientationUtils? = null
    private var optionBuilder: GSYVideoOptionBuilder? = null
    /**
     * Playable path returned asynchronously by PlayObjUtils.getDynamicPath; setupVideoPlayer runs
     * only after this has been set to a non-empty value.
     */
    private var videoUrl: String? = null
    var tvLikeCount: TextView? = null
    var ivLike: ImageView? = null
    var llLike: LinearLayout? = null
    private var tv_content: TextView? = null
    var mtitleView: TitleView? = null
    var ivFavorite: ImageView? = null
    var llFavorite: LinearLayout? = null
    var tvFavoriteCount: TextView? = null
    var tvCommentCount: TextView? = null
    var llComment: LinearLayout? = null
    /**
     * Comment popup, created in initData only when a post is present, with half the screen height.
     */
    private var popupRecomList: PopupRecomList? = null
    /**
     * More-actions popup; its mode flag depends on whether the viewer wrote the post.
     */
    private var popupMusicDetail: PopupMusicDynamic? = null
    var llMode: LinearLayout? = null
    var ivFollow: ImageView? = null
    override fun layoutID(): Int {
        return R.layout.activity_recomdynamic
    }

    /**
     * Binds every view by id and points all clickable views at this activity, so each tap ends up
     * in onClickView.
     */
    override fun initView() {
        mtitleView = findViewById<TitleView>(R.id.mtitleView)
        MyBarUtils.setTitle(this as AppCompatActivity, true, mtitleView!!)
        btnBack = findViewById<RelativeLayout>(R.id.btnBack)
        videoPlayer = findViewById<CustomVideoPlayer>(R.id.videoPlayer)
        ivReplayButton = findViewById<ImageView>(R.id.ivReplayButton)
        vPagerPics = findViewById<HackyViewPager>(R.id.vPagerPics)
        ivLike = findViewById<ImageView>(R.id.ivLike)
        ivFavorite = findViewById<ImageView>(R.id.ivFavorite)
        ivFollow = findViewById<ImageView>(R.id.ivFollow)
        llLike = findViewById<LinearLayout>(R.id.llLike)
        llFavorite = findViewById<LinearLayout>(R.id.llFavorite)
        llComment = findViewById<LinearLayout>(R.id.llComment)
        tvLikeCount = findViewById<TextView>(R.id.tvLikeCount)
        tvFavoriteCount = findViewById<TextView>(R.id.tvFavoriteCount)
        tvCommentCount = findViewById<TextView>(R.id.tvCommentCount)
        ivActionAvatar = findViewById<RoundedImageView>(R.id.ivActionAvatar)
        llMode = findViewById<LinearLayout>(R.id.llMode)
        llIndicator = findViewById<LinearLayout>(R.id.llIndicator)
        imgCover = findViewById<RoundedImageView>(R.id.imgCover)
        tvName = findViewById<TextView>(R.id.tvName)
        tv_content = findViewById<TextView>(R.id.tv_content)
        tvSingerName = findViewById<TextView>(R.id.tvSingerName)
        qmu_music = findViewById<QMUIConstraintLayout>(R.id.qmu_music)
        ivActionAvatar?.setOnClickListener(this)
        qmu_music?.setOnClickListener(this)
        btnBack?.setOnClickListener(this)
        llLike?.setOnClickListener(this)
        llFavorite?.setOnClickListener(this)
        ivFollow?.setOnClickListener(this)
        llComment?.setOnClickListener(this)
        llMode?.setOnClickListener(this)
        ivReplayButton?.setOnClickListener(this)

        // 初始化视频播放器
        videoPlayer?.let { player ->
            // 创建屏幕旋转类
            orientationUtils = OrientationUtils(
                this,
                player
            )

            // 隐藏返回按钮
            player.getBackButton().setVisibility(View.GONE)
            // resolveByClick toggles the orientation first, and isLand is read afterwards; the
            // player opens its fullscreen window only when that later value is 0.
            player.getFullscreenButton().setOnClickListener {
                orientationUtils?.resolveByClick()
                if (orientationUtils?.isLand == 0) {
                    player.startWindowFullscreen(
                        this,
                        false,
                        true
                    )
                }
            }
            // The back button is hidden above but still gets a handler, so if it is ever shown it
            // only toggles orientation back.
            player.getBackButton().setOnClickListener { orientationUtils?.resolveByClick() }
        }
    }

    /**
     * Fills the screen from the post extra. Every branch below depends on mediaItem, while the
     * popup wiring and the read mark after the if block run even when it is null.
     */
    override fun initData() {
        mediaItem = intent.extras?.getSerializable("RecomBean") as RecomBean?
        if (mediaItem != null) {
            // The linked music card appears only when musicId is non-empty; its cover, name and
            // singer come from the relate* fields.
            if (!TextUtils.isEmpty(mediaItem?.musicId)) {
                qmu_music?.visibility = View.VISIBLE
                Glide.with(this)
                    .load(mediaItem!!.relateImg)
                    .centerCrop().into(imgCover!!)
                tvName?.text = mediaItem!!.relateName
                tvSingerName?.text = mediaItem!!.relateSingerName
            } else {
                qmu_music?.visibility = View.GONE
            }
            // An empty content keeps whatever text the layout defines.
            if (!TextUtils.isEmpty(mediaItem!!.content)) {
                tv_content?.text = mediaItem!!.content
            }
            // contentType 2 takes the video branch; every other value is treated as an image post,
            // which hides the player and the replay button.
            if (mediaItem?.contentType == 2) {
                vPagerPics?.visibility = View.GONE
                llIndicator?.visibility = View.GONE
                ivReplayButton?.visibility = View.VISIBLE
                videoPlayer?.visibility = View.VISIBLE
                initVideo()
            } else {
                vPagerPics?.visibility = View.VISIBLE
                ivReplayButton?.visibility = View.GONE
                videoPlayer?.visibility = View.GONE
                imgList.clear()
                val images: String = mediaItem!!.images
                // For example, "a.jpg,b.jpg" gives two pages, "a.jpg" gives one page with no
                // indicator, and "" gives an empty pager.
                if (images.isNotEmpty()) {
                    if (images.contains(",")) {
                        val strings = images.split(",")
                        if (strings.isNotEmpty()) {
                            imgList.addAll(strings)
                        }
                    } else {
                        imgList.add(mediaItem!!.images)
                    }
                }
                // The adapter is set before initIndicator, and both read the same imgList, so dot
                // i matches page i.
                vPagerPics?.adapter = myPagerApdapter()
                // 添加页面指示器
                initIndicator()

                // Only page selection matters here; it moves the highlighted dot to the new page.
                vPagerPics?.addOnPageChangeListener(object :
                    ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        updateIndicator(position)
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })


            }
            Glide.with(this)
                .load(mediaItem!!.headImg)
                .centerCrop().into(ivActionAvatar!!)

            tvLikeCount?.text = mediaItem!!.likeCount.toString()
            tvCommentCount?.text = mediaItem!!.commentCount.toString()
            tvFavoriteCount?.text = mediaItem!!.collectCount.toString()
            // Created here, so outside this branch popupRecomList remains null and the comment tap
            // does nothing.
            popupRecomList = PopupRecomList(this, 0, ScreenUtils.getScreenHeight() / 2)
            // A flag equal to exactly 1 shows the "on" icon; any other value, including 0, shows
            // the "off" icon. Follow and collect use the same rule.
            if (mediaItem!!.isLike == 1) {
                Glide.with(this)
                    .load(R.mipmap.ic_recom_like).into(ivLike!!)
            } else {
                Glide.with(this)
                    .load(R.mipmap.ic_recom_liken).into(ivLike!!)
            }

            if (mediaItem!!.isCollect == 1) {
                Glide.with(this)
                    .load(R.mipmap.ic_recom_collect).into(ivFavorite!!)
            } else {
                Glide.with(this)
                    .load(R.mipmap.ic_recom_collectn).into(ivFavorite!!)
            }

            if (mediaItem!!.isFollow == 1) {
                Glide.with(this)
                    .load(R.mipmap.ic_recom_yes).into(ivFollow!!)
            } else {
                Glide.with(this)
                    .load(R.mipmap.ic_recom_add).into(ivFollow!!)
            }
        }
        // When no post was passed, popupRecomList is null and this safe call assigns nothing.
        popupRecomList?.onItemClickListener = RecomDynamicActivityInitDataClosure2()
        // isMy is 1 when the logged-in user's id equals the post's userId as text, and 2 otherwise
        // or when nobody is logged in. For example, user id "15" and userId 15 compare as "15" and
        // "15", which gives 1.
        var isMy = 2
        if (null != MyApp.userBean) {
            if (TextUtils.equals(MyApp.userBean!!.id, mediaItem?.userId.toString())) {
                isMy = 1
            }
        }
        popupMusicDetail = PopupMusicDynamic(this, isMy)
        // Position 2 deletes this post, and position 3 opens FeedbackActivity with type "1" and
        // the post id; every other position is ignored here.
        popupMusicDetail!!.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(pos: Int?) {
                when (pos) {
                    2 -> deletedynamic(mediaItem?.id.toString())
                    3 -> {
                        val bundle = Bundle()
                        bundle.putString("type", "1")
                        bundle.putString("id", mediaItem?.id.toString())
                        startActivity(FeedbackActivity::class.java, bundle)
                    }

                }
            }

        }
        // Sent on every open, after the popups are wired up. With no post, the id is sent as the
        // text "null".
        markdynamicasread(mediaItem?.id.toString())
    }

    /**
     * Builds one dot per image. With zero or one image the bar is hidden, because there is nothing
     * to page through.
     */
    private fun initIndicator() {
        if (imgList.size <= 1) {
            llIndicator?.visibility = View.GONE
            return
        }
        llIndicator?.visibility = View.VISIBLE
        // Clears old dots so that a second call does not append a duplicate row.
        llIndicator?.removeAllViews()

        for (i in imgList.indices) {
            val dot = View(this)
            // Each dot is 8dp square with a 4dp margin on each side, so it takes 16dp of width;
            // three images need 48dp.
            val size = SizeUtils.dp2px(8f)  // 小圆点大小
            val margin = SizeUtils.dp2px(4f)  // 间距

            val layoutParams = LinearLayout.LayoutParams(size, size)
            layoutParams.setMargins(margin, 0, margin, 0)
            dot.layoutParams = layoutParams

            // 设置小圆点样式
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            // Page 0 is shown first, so the first dot starts out highlighted.
            if (i == 0) {
                shape.setColor(Color.parseColor("#FFFFFF"))  // 当前页为白色
            } else {
                shape.setColor(Color.parseColor("#80FFFFFF"))  // 其他页为半透明白色
            }
            dot.background = shape

            llIndicator?.addView(dot)
        }
    }

    /**
     * Repaints every dot with a fresh oval, highlighting only the dot whose index equals the
     * selected page. It returns early when the indicator was never built.
     */
    private fun updateIndicator(position: Int) {
        if (llIndicator == null || imgList.size <= 1) return

        for (i in 0..<llIndicator!!.childCount) {
            val dot = llIndicator!!.getChildAt(i)
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL

            if (i == position) {
                shape.setColor(Color.parseColor("#FFFFFF"))  // 当前页为白色
            } else {
                shape.setColor(Color.parseColor("#80FFFFFF"))  // 其他页为半透明白色
            }
            dot.background = shape
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
    }

    /**
     * Handles taps by view id. Post-dependent actions read mediaItem at tap time rather than
     * values cached earlier.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            R.id.ivActionAvatar -> {
                val bundle = Bundle()
                bundle.putString("id", mediaItem?.userId.toString())
                startActivity(PersonalMainActivity::class.java, bundle)
            }

            // Toggles the comment popup, and passes the post id with the value 2 again on every
            // open so the list matches this post.
            R.id.llComment -> {
                if (popupRecomList != null) {
                    if (popupRecomList!!.isShowing) {
                        popupRecomList!!.dismiss()
                    } else {
                        popupRecomList!!.setdynamicId(mediaItem?.id.toString(), 2)
                        popupRecomList!!.showPopupWindow()
                    }
                }
            }

            // The like row calls updatebgimage and the favorite row calls updateDynamicLike; see
            // those methods for the request each one sends.
            R.id.llLike -> updatebgimage(mediaItem!!)
            R.id.llFavorite -> {
                updateDynamicLike(mediaItem!!)
            }

            R.id.ivFollow -> {
                followSinger(mediaItem!!)
            }

            // Seeks to 0 and restarts. The replay button is hidden at once, and onStartPrepared
            // hides it again once preparation starts.
            R.id.ivReplayButton -> {
                if (videoPlayer != null) {
                    videoPlayer!!.seekTo(0)
                    videoPlayer!!.startPlayLogic()
                    ivReplayButton?.visibility = View.GONE
                }
            }

            // Every target receives musicId as its "id" extra. relateType 0 opens song detail with
            // position -1, and any value outside 0 to 2 does nothing.
            R.id.qmu_music -> {
                //1专辑2Mv
                when (mediaItem?.relateType) {
                    0 -> {
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem?.musicId.toString())
                        bundle.putInt("position", -1)
                        val intent = Intent(this, MusicDetailActivity::class.java)
                            .putExtras(bundle)
                        startActivity(intent)
                    }

                    1 -> {
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem?.musicId.toString())
                        val intent = Intent(this, AlbumDetailActivity::class.java)
                            .putExtras(bundle)
                        startActivity(intent)
                    }

                    2 -> {
                        val bundle = Bundle()
                        bundle.putString("id", mediaItem?.musicId.toString())
                        val intent = Intent(this, MvActivity::class.java)
                            .putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }

            // Packs the post for the more-actions popup: nickname becomes the title, and a null
            // field turns into the text "null" through toString. For video posts img is the video
            // URL, otherwise it is the first image; with no images, img is left unset.
            R.id.llMode -> {
                val articleBean = ArticleBean()
                articleBean.id = mediaItem?.id.toString()
                articleBean.title = mediaItem?.nickname.toString()
                articleBean.content = mediaItem?.content.toString()
                if (mediaItem?.contentType == 2) {
                    articleBean.img = mediaItem?.video?.toString()
                } else {
                    if (imgList.size > 0) {
                        articleBean.img = imgList[0]
                    }
                }
                // The payload is refreshed before the toggle, so an opening popup always holds the
                // current post.
                if (popupMusicDetail != null)
                    popupMusicDetail!!.setdynamicId(articleBean)
                if (popupMusicDetail != null) {
                    if (popupMusicDetail!!.isShowing) {
                        popupMusicDetail!!.dismiss()
                    } else {
                        popupMusicDetail!!.showPopupWindow()
                    }
                }
            }
        }
    }

    /**
     * Creates a zoomable PhotoView for each page on demand and removes it when the pager discards
     * the page. Because instantiateItem returns the view itself, isViewFromObject can compare the
     * two directly.
     */
    inner class myPagerApdapter : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var view = PhotoView(container.context)
            // A long press offers to download the image of the page that was pressed.
            view.setOnLongClickListener {
                val imageUrl = imgList[position]
                showDownloadDialog(imageUrl)
                true
            }
            Glide.with(this@RecomDynamicActivity).load(imgList[position])
                .placeholder(R.drawable.bg_img_def)
                .into(view)

            // -1 for width and height is ViewGroup.LayoutParams.MATCH_PARENT, so each page fills
            // the pager.
            container.addView(view, -1, -1)

            return view
        }

        override fun getCount(): Int {
            return imgList.size
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

    }

    /**
     * Asks for confirmation first; the negative button has no listener, so cancelling does
     * nothing.
     */
    private fun showDownloadDialog(imageUrl: String) {
        AlertDialog.Builder(this)
            .setTitle("下载图片")
            .setMessage("是否下载该图片到本地？")
            .setPositiveButton("确定") { _, _ ->
                downloadImage(imageUrl)
            }
            .setNegativeButton("取消", null)
            .show()
    }

    /**
     * Refuses an empty URL. Otherwise Glide decodes the image into a Bitmap, the bitmap is written
     * as a JPEG into the image cache directory, the file is handed to FileUtil.saveImgFileToAlbum,
     * and the temporary copy is deleted whatever the result.
     */
    private fun downloadImage(imageUrl: String) {
        if (TextUtils.isEmpty(imageUrl)) {
            ToastUtils.showShort("图片地址为空")
            return
        }

        // 使用Glide将网络图片转换为Bitmap
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    try {
                        // 创建临时文件
                        val tempFile =
                            File(FileUtils.getImgCacheDir(), "temp_${System.currentTimeMillis()}.jpg")
                        // The file name carries the current time in milliseconds, so repeated
                        // downloads do not overwrite each other. The stream is flushed and closed
                        // before the save call, so the file is complete on disk.
                        val fos = FileOutputStream(tempFile)
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.flush()
                        fos.close()

                        // 调用FileUtil保存图片
                        val success = FileUtil.saveImgFileToAlbum(
                            this@RecomDynamicActivity,
                            tempFile.absolutePath
                        )

                        // 删除临时文件
                        if (tempFile.exists()) {
                            tempFile.delete()
                        }

                        // The only outcome reported is the boolean from saveImgFileToAlbum; a
                        // thrown exception is reported by its message instead.
                        if (success) {
                            ToastUtils.showShort("图片已保存到相册")
                        } else {
                            ToastUtils.showShort("保存失败，请检查权限")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.showShort("保存失败：${e.message}")
                    }
                }

                // Nothing is held after onResourceReady, so nothing needs clearing here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    ToastUtils.showShort("图片加载失败")
                }
            })
    }

    /**
     * Sends the updateDynamicCollect request for this post's id; the callback gets the item and
     * this activity.
     */
    private fun updateDynamicLike(recomItem: RecomBean) {
        HttpRequest.send(HttpManager.request().updateDynamicCollect(recomItem.id.toString()),
            RecomDynamicActivityUpdateDynamicLikeClosure(recomItem, this))
    }

    /**
     * Sends the updateDynamicLike request for this post's id; the callback gets the item and this
     * activity.
     */
    private fun updatebgimage(recomItem: RecomBean) {
        HttpRequest.send(HttpManager.request().updateDynamicLike(recomItem.id.toString()),
            RecomDynamicActivityUpdatebgimageClosure(recomItem, this))
    }

    /**
     * Sends followSinger with the author's userId and "1".
     */
    private fun followSinger(recomItem: RecomBean) {
        HttpRequest.send(HttpManager.request().followSinger(recomItem.userId.toString(), "1"),
            RecomDynamicActivityFollowSingerClosure(recomItem, this))
    }

    /**
     * Sends the deletion request for the given post id; its result is handled by the callback
     * object.
     */
    private fun deletedynamic(mid: String) {
        HttpRequest.send(HttpManager.request().deletedynamic(mid), RecomDynamicActivityDeletedynamicClosure())
    }

    /**
     * Runs only when the video field is non-empty. The playable path arrives through a callback,
     * and only a non-empty path continues to player setup; otherwise a toast is shown.
     */
    private fun initVideo() {
        if (mediaItem != null) {
            if (!TextUtils.isEmpty(mediaItem?.video)) {
                PlayObjUtils.getDynamicPath(mediaItem?.video, object : OnCallback<String> {
                    override fun callback(path: String?) {
                        if (!TextUtils.isEmpty(path)) {
                            videoUrl = path
                            setupVideoPlayer()
                        } else {
                            ToastUtils.showShort("视频加载失败")
                        }
                    }
                })
            }
        }
    }

    /**
     * Picks the thumbnail source as videoCover, then images, then videoUrl. The elvis operator
     * falls through only on null, so an empty videoCover is still used. The URL goes through the
     * app's own FileUtils.getMusicProxyUrl, which is written out in full because the imported
     * FileUtils belongs to baselib.
     */
    private fun setupVideoPlayer() {
        if (videoPlayer != null && !TextUtils.isEmpty(videoUrl)) {
            // 设置视频缩略图
            val imageView = ImageView(this)


            ImageLoader.loadVideoImg(
                this,
                mediaItem?.videoCover ?: mediaItem?.images ?: videoUrl,
                imageView
            )

            // 构建视频播放选项
            optionBuilder =
                GSYVideoOptionBuilder()
                    .setThumbImageView(imageView)
                    .setUrl(com.valravex.music.utils.FileUtils.getMusicProxyUrl(videoUrl))
                    .setCacheWithPlay(true)
                    .setIsTouchWiget(true)
                    .setRotateViewAuto(false)
                    .setLockLand(true)
                    .setAutoFullWithSize(true)
                    .setShowFullAnimation(false)
                    .setNeedLockFull(true)
                    .setSeekRatio(1f)
                    .setStartAfterPrepared(true)
                    .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                    }

            // build applies the options to the player and must happen before the callbacks are set
            // and playback starts below.
            optionBuilder?.build(this.videoPlayer)

            videoPlayer?.setVideoAllCallBack(object : ImplVideoAllCallBack() {
                // The replay button appears when playback ends and disappears when preparation
                // starts.
                override fun onAutoComplete(url: String?, vararg objects: Any?) {  // 播放完成
                    ivReplayButton?.visibility = View.VISIBLE
                }

                override fun onStartPrepared(url: String?, vararg objects: Any?) {
                    super.onStartPrepared(url, *objects)
                    ivReplayButton?.visibility = View.GONE
                }

                // After an error the replay button is shown again, so the user can retry from the
                // start.
                override fun onPlayError(url: String?, vararg objects: Any?) {  // 播放错误
                    super.onPlayError(url, *objects)
                    ToastUtils.showShort("视频播放出错")
                    ivReplayButton?.visibility = View.VISIBLE
                }
            })
            // Playback starts at once; setStartAfterPrepared(true) above asks the player to begin
            // as soon as it is prepared.
            videoPlayer?.startPlayLogic()
        }
    }

    /**
     * Pauses only when GSYVideoManager's shared player manager exists and is currently playing.
     */
    override fun onPause() {
        super.onPause()

        val curPlayer = videoPlayer?.currentPlayer
        if (curPlayer != null
            && GSYVideoManager.instance().curPlayerManager != null
            && GSYVideoManager.instance().curPlayerManager.isPlaying()
        ) {
            videoPlayer?.onVideoPause()
        }
    }

    /**
     * Sends the read mark for the given id; the callback object handles the response.
     */
    private fun markdynamicasread(id: String) {
        HttpRequest.send(HttpManager.request().markdynamicasread(id), RecomDynamicActivityMarkdynamicasreadClosure())
    }

    /**
     * Resumes only when the shared player manager exists and is not already playing, which mirrors
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        val curPlayer = videoPlayer?.currentPlayer
        if (curPlayer != null
            && GSYVideoManager.instance().curPlayerManager != null
            && !GSYVideoManager.instance().curPlayerManager.isPlaying()
        ) {
            videoPlayer?.onVideoResume()
        }
    }

    /**
     * Releases the player and stops the orientation listener created in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        videoPlayer?.release()
        orientationUtils?.releaseListener()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
