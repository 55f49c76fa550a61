/*
 * Video player that keeps its fullscreen button icon in step with the fullscreen state. Each path
 * here that can change that state calls updateFullscreenImage after the parent has run: init,
 * entering fullscreen, leaving it, and setting the flag directly. If the icon were updated before
 * super, it would reflect the old state.
 */
package com.valravex.music.custom

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.valravex.music.R

/**
 * 带全屏按钮的播放器，按钮图标随全屏状态切换
 */
class MyStandardGSYVideoPlayer : StandardGSYVideoPlayer {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context) {
        super.init(context)
        updateFullscreenImage()
    }

    override fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val player = super.startWindowFullscreen(context, actionBar, statusBar)
        updateFullscreenImage()
        return player
    }

    override fun onBackFullscreen() {
        super.onBackFullscreen()
        updateFullscreenImage()
    }

    override fun setIfCurrentIsFullscreen(ifCurrentIsFullscreen: Boolean) {
        super.setIfCurrentIsFullscreen(ifCurrentIsFullscreen)
        updateFullscreenImage()
    }

    //全屏显示缩小图标，否则显示放大图标
    private fun updateFullscreenImage() {
        // Reads mIfCurrentIsFullscreen, so it must run after super has updated that flag.
        mFullscreenButton.setImageResource(if (mIfCurrentIsFullscreen) R.drawable.video_shrink else R.drawable.video_enlarge)
    }
}
