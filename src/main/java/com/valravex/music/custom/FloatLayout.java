/*
 * A floating overlay bar that the user drags around the screen through the WindowManager, then
 * snaps to the nearest side edge when released. The constructor inflates the menu layout into this
 * view and records the screen width. A move changes the window params' x and y and pushes them
 * with updateViewLayout. A release reports to the listener whether the touch was a quick tap.
 * setParams must be called before any drag or release, and the listener must be set before any
 * release.
 */
package com.valravex.music.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.valravex.music.R;
import com.valravex.music.listener.OnItemClickListener;

/**
 * @des:可以滑动的LinearLayout
 */
public class FloatLayout extends LinearLayout {
    private OnItemClickListener<Boolean> onItemClickListener;
    private WindowManager.LayoutParams mWmParams;
    private float mTouchStartY;
    private final WindowManager mWindowManager;
    private int mRootMeasuredWidth = 0;
    private float mLastRawX;
    private Context mContext;
    private float mTouchStartX;
    private long startTime, endTime;
    private boolean isclick;

    public FloatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.alert_window_menu2, this);
        // The screen width serves as the snap reference; it is read once and never refreshed.
        mRootMeasuredWidth = ScreenUtils.getScreenWidth();
    }

    public FloatLayout(Context context) {
        this(context, null);
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isclick = false;
        float curX = -1;
        float curY = -1;
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            //按下
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mLastRawX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastRawX = event.getRawX();
                //移动超过阈值才拖动
                curX = event.getX();
                curY = event.getY();
                // Dragging starts only when the finger has moved more than 3px on both axes from
                // the press point, so a purely horizontal or vertical slide does not move the
                // window.
                if (Math.abs(mTouchStartX - curX) > 3f && Math.abs(mTouchStartY - curY) > 3f) {
                    // Subtracting the in-view touch offset keeps the grabbed point under the
                    // finger; for example, rawX 500 with a press at x 40 gives window x 460.
                    mWmParams.x = (int) (rawX - mTouchStartX);
                    int top1 = (int) (rawY - mTouchStartY);
                    int bottom = ScreenUtils.getScreenHeight() - getResources().getDimensionPixelSize(R.dimen.dp_100);
                    bottom = bottom - getHeight();
                    int y = Math.min(top1, bottom);
                    // The y position is clamped between 0 and the screen height minus the dp_100
                    // margin minus this view's height.
                    mWmParams.y = Math.max(0, y);
                    mWindowManager.updateViewLayout(this, mWmParams);
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                endTime = System.currentTimeMillis();
                // A press held longer than 200ms is reported as onClick(false), and a shorter one
                // as onClick(true).
                if ((endTime - startTime) > 200) {
                    isclick = false;
                    onItemClickListener.onClick(false);
                } else {
                    onItemClickListener.onClick(true);
                    isclick = true;
                }
                float halfScreenHeight = mRootMeasuredWidth / 2;
                // Snapping uses the last raw x seen. For example, on a 1080px screen the half is
                // 540, so a release at 600 sets x to 1080 minus the view width.
                if (mLastRawX <= halfScreenHeight) {
                    //不超过一半，靠左
                    mWmParams.x = 0;
                    mWindowManager.updateViewLayout(this, mWmParams);
                } else {
                    //大于一半，靠右
                    mWmParams.x = mRootMeasuredWidth - getWidth();
                    mWindowManager.updateViewLayout(this, mWmParams);
                }
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams params) {
        mWmParams = params;
    }


    public void setOnImgCickListener(OnItemClickListener<Boolean> onImgCickListener) {
        this.onItemClickListener = onImgCickListener;
    }
}
