// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): tracks the one current player; not the library.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoView;

public class GSYVideoManager {
    private static GSYVideoManager sInstance;
    private GSYVideoView current;

    public static synchronized GSYVideoManager instance() {
        if (sInstance == null) sInstance = new GSYVideoManager();
        return sInstance;
    }

    /**
     * Wraps only the current view's isPlaying, or gives null with no current view, in place of the
     * library's media-player manager.
     */
    public IPlayerManager getCurPlayerManager() {
        final GSYVideoView player = current;
        return player == null ? null : player::isPlaying;
    }

    /** Called by a player that starts; the one playing before it is stopped (onComplete). */
    public void setCurrent(GSYVideoView player) {
        GSYVideoView old = current;
        current = player;
        if (old != null && old != player) old.onCompletion();
    }

    public void clearCurrent(GSYVideoView player) {
        if (current == player) current = null;
    }

    public static void onPause() {
        GSYVideoView player = instance().current;
        if (player != null) player.onVideoPause();
    }

    public static void onResume() {
        GSYVideoView player = instance().current;
        if (player != null) player.onVideoResume();
    }

    public static void releaseAllVideos() {
        GSYVideoView player = instance().current;
        if (player != null) player.release();
    }
}
