/*
 * Popup with two choices that reports 1 for the dynamic-post option or 2 for the video option to
 * onItemClickListener, then closes itself. It slides down from above its own position when shown
 * and back up when dismissed, each over 450 ms.
 */
package com.valravex.music.popup

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import com.valravex.music.R
import com.valravex.music.listener.OnItemClickListener
import razerdp.basepopup.BasePopupWindow

//发布视频和动态//
class PopupPublish : BasePopupWindow {
    init { setContentView(onCreateContentView()) }
    var onItemClickListener: OnItemClickListener<Int>? = null

    /**
     * Sets a fully transparent background colour (alpha 00). The sized constructor skips this and
     * caps the height at h instead.
     */
    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setAlignBackground(true)
        setBackgroundColor(Color.parseColor("#00000000"))
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setAlignBackground(true)
        init()
    }

    private fun init() {
        val mTvPublishDynamic = findViewById<TextView>(R.id.tvPublishDynamic)
        val mTvPublishVideo = findViewById<TextView>(R.id.tvPublishVideo)
        // The listener runs before dismiss is called, so it sees the popup still showing.
        mTvPublishDynamic.setOnClickListener { v: View? ->
            onItemClickListener?.onClick(1)
            dismiss()
        }
        mTvPublishVideo.setOnClickListener { v: View? ->
            onItemClickListener?.onClick(2)
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation? {
        // Starts one full own height above (a Y value of -1 relative to self) and ends in place.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f,
            Animation.RELATIVE_TO_SELF, 0f
        )
        translateAnimation.duration = 450L
        return translateAnimation
    }

    override fun onCreateDismissAnimation(): Animation? {
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, -1f
        )
        translateAnimation.duration = 450L
        return translateAnimation
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_publish)
    }
}
