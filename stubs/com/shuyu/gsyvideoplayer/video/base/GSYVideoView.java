// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer): no decoding; keeps url, state and position on a nominal clock; not the library.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

public abstract class GSYVideoView extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    /** Every url "plays" a clip of this length (ms), one progress tick per second. */
    public static final int NOMINAL_DURATION = 15000;
    private static final int TICK = 1000;

    protected int mCurrentState = CURRENT_STATE_NORMAL;
    protected String mUrl;
    protected String mTitle = "";
    protected long mPosition;
    protected boolean mPrepared;
    protected boolean mIfCurrentIsFullscreen;
    protected VideoAllCallBack mVideoAllCallBack;
    protected GSYVideoProgressListener mGSYVideoProgressListener;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable prepared = new Runnable() {
        @Override
        public void run() {
            mPrepared = true;
            setStateAndUi(CURRENT_STATE_PLAYING);
            handler.postDelayed(tick, TICK);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPrepared(mUrl, mTitle, GSYVideoView.this);
        }
    };
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            mPosition = Math.min(mPosition + TICK, NOMINAL_DURATION);
            boolean done = mPosition >= NOMINAL_DURATION;
            if (done) setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
            else handler.postDelayed(tick, TICK);
            if (mGSYVideoProgressListener != null)
                mGSYVideoProgressListener.onProgress(mPosition * 100 / NOMINAL_DURATION, 100, mPosition, NOMINAL_DURATION);
            if (done && mVideoAllCallBack != null) mVideoAllCallBack.onAutoComplete(mUrl, mTitle, GSYVideoView.this);
        }
    };

    public GSYVideoView(Context context) {
        super(context);
        init(context);
    }

    public GSYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        if (getLayoutId() != 0) View.inflate(context, getLayoutId(), this);
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * cacheWithPlay is ignored here; the library uses it to cache the stream while it plays.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        stopClock();
        mUrl = url;
        mTitle = title == null ? "" : title;
        mPosition = 0;
        mPrepared = false;
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    public void startPlayLogic() {
        stopClock();
        mPosition = 0;
        mPrepared = false;
        if (TextUtils.isEmpty(mUrl)) {
            setStateAndUi(CURRENT_STATE_ERROR);
            if (mVideoAllCallBack != null) mVideoAllCallBack.onPlayError(mUrl, mTitle, this);
            return;
        }
        GSYVideoManager.instance().setCurrent(this);
        setStateAndUi(CURRENT_STATE_PREPAREING);
        handler.post(prepared);
        if (mVideoAllCallBack != null) mVideoAllCallBack.onStartPrepared(mUrl, mTitle, this);
    }

    public void onVideoPause() {
        if (mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING) {
            stopClock();
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onVideoResume() {
        onVideoResume(true);
    }

    /**
     * The seek flag is ignored here because the position counter does not move while paused; the
     * library uses true to seek its player back to the saved position.
     */
    public void onVideoResume(boolean seek) {
        if (mCurrentState != CURRENT_STATE_PAUSE) return;
        if (!mPrepared) {
            setStateAndUi(CURRENT_STATE_PREPAREING);
            handler.post(prepared);
        } else {
            setStateAndUi(CURRENT_STATE_PLAYING);
            handler.postDelayed(tick, TICK);
        }
    }

    public void release() {
        stopClock();
        mPosition = 0;
        mPrepared = false;
        GSYVideoManager.instance().clearCurrent(this);
        setStateAndUi(CURRENT_STATE_NORMAL);
    }

    /** Stopped because another player started. */
    public void onCompletion() {
        release();
        if (mVideoAllCallBack != null) mVideoAllCallBack.onComplete(mUrl, mTitle, this);
    }

    public void seekTo(long position) {
        mPosition = Math.max(0, Math.min(position, NOMINAL_DURATION));
    }

    public int getDuration() {
        return TextUtils.isEmpty(mUrl) ? 0 : NOMINAL_DURATION;
    }

    public long getCurrentPositionWhenPlaying() {
        return mPosition;
    }

    public boolean isPlaying() {
        return mCurrentState == CURRENT_STATE_PLAYING;
    }

    public boolean isInPlayingState() {
        return mCurrentState == CURRENT_STATE_PLAYING || mCurrentState == CURRENT_STATE_PREPAREING;
    }

    public boolean isInPauseState() {
        return mCurrentState == CURRENT_STATE_PAUSE;
    }

    public void setVideoAllCallBack(VideoAllCallBack callBack) {
        mVideoAllCallBack = callBack;
    }

    public void setGSYVideoProgressListener(GSYVideoProgressListener listener) {
        mGSYVideoProgressListener = listener;
    }

    private void stopClock() {
        handler.removeCallbacks(prepared);
        handler.removeCallbacks(tick);
    }
}
