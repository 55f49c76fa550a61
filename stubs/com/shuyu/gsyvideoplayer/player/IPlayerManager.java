// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): what GSYVideoManager.getCurPlayerManager() answers; not the library.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
    boolean isPlaying();
}
