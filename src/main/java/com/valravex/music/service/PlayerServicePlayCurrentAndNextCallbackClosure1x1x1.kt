/*
 * Callback that, given a non-empty local path, stores it on the playing track and points the
 * player at that file.
 */
package com.valravex.music.service

import android.text.TextUtils

import com.norvino.baselib.callback.OnCallback

class PlayerServicePlayCurrentAndNextCallbackClosure1x1x1(
    private val service: PlayerService
) : OnCallback<String> {

    override fun callback(t: String?) {
        // A null or empty result leaves both the track and the player unchanged.
        if (!TextUtils.isEmpty(t)) {
            service.mPlayingMusic?.musicLocalUrl = t
            if (TextUtils.isEmpty(service.mPlayingMusic?.musicUrl)) {
                service.mPlayingMusic?.music = ""
            }
            service.mPlayer.setDataSource(service.mPlayingMusic?.musicLocalUrl ?: "")
        }
    }
}
