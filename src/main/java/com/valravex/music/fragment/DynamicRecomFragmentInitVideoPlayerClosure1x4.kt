/*
 * Shows or hides the given image view as video playback changes state. It hides the image when
 * playback is prepared or resumed, inline or fullscreen, and shows it again when playback stops or
 * completes. A null view makes every callback do nothing.
 */
package com.valravex.music.fragment

import android.view.View
import android.widget.ImageView
import com.valravex.music.listener.ImplVideoAllCallBack

class DynamicRecomFragmentInitVideoPlayerClosure1x4(private val imgContent: ImageView?): ImplVideoAllCallBack() {
    override fun onClickResume(url: String?, vararg objects: Any?) {
        imgContent?.visibility = View.GONE
    }

    override fun onClickResumeFullscreen(url: String?, vararg objects: Any?) {
        imgContent?.visibility = View.GONE
    }

    override fun onPrepared(url: String?, vararg objects: Any?) {
        imgContent?.visibility =View.GONE
    }

    /**
     * Automatic and manual completion both restore the image, so it is visible again once the
     * video ends.
     */
    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        imgContent?.visibility = View.VISIBLE
    }

    override fun onComplete(url: String?, vararg objects: Any?) {
        imgContent?.visibility = View.VISIBLE
    }

    override fun onClickStop(url: String?, vararg objects: Any?) {
        imgContent?.visibility = View.VISIBLE
    }
}
