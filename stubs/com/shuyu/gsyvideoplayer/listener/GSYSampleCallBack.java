// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): empty VideoAllCallBack to extend; not the library.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Has eight callbacks only; GSYVideoPlayer's also declares onEnterFullscreen and others, all
 * empty.
 */
public class GSYSampleCallBack implements VideoAllCallBack {
    @Override public void onStartPrepared(String url, Object... objects) {}
    @Override public void onPrepared(String url, Object... objects) {}
    @Override public void onClickStop(String url, Object... objects) {}
    @Override public void onClickResume(String url, Object... objects) {}
    @Override public void onClickResumeFullscreen(String url, Object... objects) {}
    @Override public void onAutoComplete(String url, Object... objects) {}
    @Override public void onComplete(String url, Object... objects) {}
    @Override public void onPlayError(String url, Object... objects) {}
}
