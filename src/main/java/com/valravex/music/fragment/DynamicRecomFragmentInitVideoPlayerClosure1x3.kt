/*
 * Implements the player progress listener with an empty callback, so every progress and position
 * update is ignored.
 */
package com.valravex.music.fragment

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

class DynamicRecomFragmentInitVideoPlayerClosure1x3 : GSYVideoProgressListener {
    override fun onProgress(
        progress: Long, secProgress: Long, currentPosition: Long, duration: Long
    ) {
        // no-op
    }
}
