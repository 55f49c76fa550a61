/*
 * Plays a single video in a GSYVideoPlayer view, taking the video URL and an optional cover image
 * from the "path" intent extra. initView hooks the player's fullscreen and back buttons to
 * OrientationUtils. initData parses the extra, then initVideo applies GSYVideoOptionBuilder
 * settings, starts playback and enters window fullscreen. onConfigurationChanged keeps the back
 * button and fullscreen flag in step with the screen type, and onDestroy releases the player and
 * the orientation listener.
 */
package com.valravex.music.activity

import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.valravex.music.R
import com.valravex.music.custom.MyStandardGSYVideoPlayer
import com.valravex.music.listener.ImplVideoAllCallBack
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.AppUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

class VideoActivity : BaseActivity(), IClickListener {
    private var videoUrl = ""
    private var imgCover: String? = null
    private var adUrl: String? = ""

    private val videoUrlTest = ""
    private val adUrlTest = ""

    /**
     * Created in initView and then shared by the button listeners, onConfigurationChanged and
     * onDestroy, which all reach it through a null-safe call.
     */
    private var orientationUtils: OrientationUtils? = null
    private var optionBuilder: GSYVideoOptionBuilder? = null

    override fun layoutID(): Int {
        return R.layout.activity_video
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, find<TitleView>(R.id.titleView))
        find<TitleView>(R.id.titleView).btnBack.visibility = View.GONE
        orientationUtils = OrientationUtils(this, find(R.id.gsyPlayer))
        find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).backButton.visibility = View.GONE //隐藏返回键
        // resolveByClick switches the orientation, and when isLand reads 0 the player is also put
        // into window fullscreen straight away.
        find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).fullscreenButton.setOnClickListener { v ->
            orientationUtils?.resolveByClick()
            //直接横屏
            if (orientationUtils?.isLand == 0) {
                find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).startWindowFullscreen(this, false, true)
            }
        }
        find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).backButton.setOnClickListener { v -> orientationUtils?.resolveByClick() }
    }

    override fun initData() {
        val path = intent.extras?.getString("path")
        // With a list such as ["a.mp4", "c.jpg"], videoUrl becomes "a.mp4" and imgCover "c.jpg". A
        // one-element list leaves imgCover null, and an empty list leaves videoUrl as "".
        val mlist = AppUtils.strToList(path)
        if (mlist.isNotEmpty()) {
            videoUrl = mlist[0]
            if (mlist.size >= 2) {
                imgCover = mlist[1]
            }
        }
        initVideo()
        find<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    private fun initVideo() {
        val imgCover = ImageView(this)
        // When no cover was given, the video URL itself is passed to the loader to make the
        // thumbnail.
        ImageLoader.loadVideoImg(this, this.imgCover ?: videoUrl, imgCover)
        optionBuilder = GSYVideoOptionBuilder()
                .setThumbImageView(imgCover)
                .setUrl(videoUrl)
                .setCacheWithPlay(true)
                .setIsTouchWiget(true)//触摸控件
                .setRotateViewAuto(false)//关闭自动旋转
                .setLockLand(true)//是否需要横屏
                .setAutoFullWithSize(true)//是否自动全屏
                .setShowFullAnimation(false)//显示全屏动画
                .setNeedLockFull(true)//锁屏
                .setSeekRatio(1f)//拖动速度，速度比
                .setStartAfterPrepared(true)
                .setGSYVideoProgressListener { _, _, _, _ -> }
        // The options, including the URL, have to be applied to the player view before
        // startPlayLogic is called.
        optionBuilder?.build(find(R.id.gsyPlayer))
        find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).startPlayLogic()
        // Playback opens in fullscreen at once, so the normal inline view is skipped.
        find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).startWindowFullscreen(this, false, false)

        find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).setVideoAllCallBack(object : ImplVideoAllCallBack() {
            override fun onStartPrepared(url: String?, vararg objects: Any) {
                super.onStartPrepared(url, *objects)
            }

            override fun onAutoComplete(url: String?, vararg objects: Any) {

            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (orientationUtils?.getScreenType() == 0) {
            find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).backButton.visibility = View.VISIBLE
            find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).setIfCurrentIsFullscreen(true)
        } else {
            find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).setIfCurrentIsFullscreen(false)
            find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).backButton.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when a current player exists and the shared GSYVideoManager reports that its
        // manager is playing.
        if (find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).currentPlayer != null
                && GSYVideoManager.instance().curPlayerManager != null
                && GSYVideoManager.instance().curPlayerManager.isPlaying()) {
            find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).onVideoPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The player is released before the orientation listener is detached.
        find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).release()
        orientationUtils?.releaseListener()
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // In fullscreen, Back first leaves fullscreen and only a later press finishes the
            // activity. Returning true stops the default Back handling.
            if (find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).isIfCurrentIsFullscreen()) {
                find<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).onBackFullscreen()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
