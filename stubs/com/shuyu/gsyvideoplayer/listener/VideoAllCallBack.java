// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): player event callbacks; not the library.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Fewer methods than GSYVideoPlayer's; fullscreen entry and exit go unreported.
 */
public interface VideoAllCallBack {
    void onStartPrepared(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    void onClickStop(String url, Object... objects);

    void onClickResume(String url, Object... objects);

    void onClickResumeFullscreen(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onComplete(String url, Object... objects);

    void onPlayError(String url, Object... objects);
}
