/*
 * Click handler that sends every click to PlayerManager.playPause, whichever view fired it.
 */
package com.valravex.music

import android.view.View
import com.valravex.music.player.PlayerManager

/**
 * 底部播放栏 播放/暂停
 */
class PlayPauseClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        PlayerManager.playPause()
    }
}
