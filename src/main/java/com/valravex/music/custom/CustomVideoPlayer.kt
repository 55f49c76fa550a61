/*
 * List video player based on StandardGSYVideoPlayer that keeps its own start button hidden.
 */
package com.valravex.music.custom

import android.content.Context
import android.util.AttributeSet
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * 列表里的播放器：不显示自带的播放键，播放暂停由外部控件控制
 */
class CustomVideoPlayer : StandardGSYVideoPlayer {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun init(context: Context) {
        super.init(context)
        mStartButton.visibility = GONE
    }

    /**
     * Hiding the button after super runs overrides any visibility the parent sets for the new
     * state.
     */
    override fun setStateAndUi(state: Int) {
        super.setStateAndUi(state)
        mStartButton.visibility = GONE
    }
}
