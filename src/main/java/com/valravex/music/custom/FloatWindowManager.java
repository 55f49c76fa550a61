/*
 * Shows a full-width floating mini-player over other apps for the track that PlayerManager is
 * playing, with buttons for collect, play/pause and the play list. createFloatWindow must run
 * first: it builds the layout and layout params, stores them in static fields and adds the view to
 * the window manager. hide, show and removeFloatWindowManager then take that same view off the
 * screen or put it back, and updateStatus redraws its title and icons. All these methods share the
 * static fields, so only one floating window exists per process.
 */
package com.valravex.music.custom;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.valravex.music.MainActivity;
import com.valravex.music.MyApp;
import com.valravex.music.R;
import com.valravex.music.activity.music.MusicDetailActivity;
import com.valravex.music.bean.MessageBean;
import com.valravex.music.bean.Music;
import com.valravex.music.listener.OnItemClickListener;
import com.valravex.music.player.PlayerManager;
import com.valravex.music.popup.PopupMusicList;
import com.valravex.music.utils.ClickUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.norvino.baselib.enumer.Constance;
import com.norvino.baselib.utils.SharePreUtils;

import org.greenrobot.eventbus.EventBus;

public class FloatWindowManager {

    /**
     * 显示的Activity
     */
    private static MainActivity mMainActivity;

    /**
     * 是否能够显示的标志
     */
    private static boolean isInit = true;
    private static RoundedImageView imgMusicCover;
    private static ImageView imgPlayPause;
    private static ImageView imgPlaycollect;
    private static ImageView imgPlaylist;
    private static TextView tvSinger;
    private static WindowManager mWindowManager;
    /**
     * True while the float layout is believed to be added to the window manager; show and hide use
     * it so the same view is never added twice.
     */
    private static boolean mHasShown;
    private static Context mContext;
    /**
     * Params built once in createFloatWindow and reused by show when it adds the view again.
     */
    private static WindowManager.LayoutParams wmParams;
    private static FloatLayout mFloatLayout;
    private static PopupMusicList popupMusicList;
    /**
     * Set as soon as createFloatWindow starts, even if it then returns early for lack of overlay
     * permission.
     */
    public static boolean isOpen;
    /**
     * Views and the play-list popup are created before the permission check, so they exist even
     * when the window is never added.
     */
    public static void createFloatWindow(Context contex) {
        isOpen = true;
        mContext = contex;
        wmParams = new WindowManager.LayoutParams();
        WindowManager windowManager = getWindowManager(contex);
        mFloatLayout = new FloatLayout(contex);
        imgMusicCover = mFloatLayout.findViewById(R.id.imgMusicCover);
        imgPlayPause = mFloatLayout.findViewById(R.id.imgPlayPause);
        imgPlaycollect = mFloatLayout.findViewById(R.id.imgPlaycollect);
        imgPlaylist = mFloatLayout.findViewById(R.id.imgPlaylist);
        tvSinger = mFloatLayout.findViewById(R.id.tvSinger);

        // The popup is half the screen height tall; it is filled here and filled again on every
        // click of the list button.
        popupMusicList = new PopupMusicList(contex, 0, ScreenUtils.getScreenHeight()/2);
        popupMusicList.addAll();

        String packageName = contex.getPackageName();
        PackageManager packageManager = contex.getPackageManager();
        // The window type depends on the API level: overlay type from 8.0, phone type from 7.0,
        // toast type below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上需要单独授权悬浮窗权限
            if (!PermissionUtils.isGrantedDrawOverlays()) {
                // With isInit false, hide, show and removeFloatWindowManager all do nothing, so
                // the unshown layout is never touched.
                isInit = false;
                return;
            }
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        isInit = true;
        wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input still goes to the app underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;//不可聚焦
        wmParams.gravity = Gravity.START | Gravity.TOP;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;//屏幕宽度
        int screenHeight = displayMetrics.heightPixels;//屏幕高度
        // Integer division runs before the multiply, so a 1920 px tall screen gives 1920/6 = 320,
        // then 320*5 = 1600 px from the top.
        wmParams.x = screenWidth;
        wmParams.y =  screenHeight/6*5;//距离顶部多少
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mFloatLayout.setParams(wmParams);
        // Uses the WindowManager from getWindowManager, which also fills mWindowManager for later
        // show and hide calls.
        windowManager.addView(mFloatLayout, wmParams);
        mHasShown = true;
        imgPlaycollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no track is loaded.
                if (PlayerManager.INSTANCE.getPlayingMusic() == null) return;
                Music playingMusic = PlayerManager.INSTANCE.getPlayingMusic();
                if (TextUtils.isEmpty(playingMusic.getId() + "")) return;
                if (playingMusic != null) {
                    updateCollectIcon(playingMusic);
                    boolean isCollect = false;
                    if (playingMusic.getSheet() !=null)
                         isCollect = playingMusic.getSheet()==1;
                    String id = playingMusic.getId()+"";
                    // isCollect is read from the sheet field as it is now, where 1 means
                    // collected, so listeners get the current state along with the track id.
                    MessageBean messageBean = new MessageBean("notification_update_collect", isCollect, id);
                    EventBus.getDefault().post(messageBean);
                }
            }
        });
        imgPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isMultiple filters rapid repeat taps so playPause does not toggle twice.
                if (ClickUtils.INSTANCE.isMultiple())  return;
                if (PlayerManager.INSTANCE.getPlayingMusic() ==null) return;
                PlayerManager.INSTANCE.playPause();
            }
        });
        imgPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext == null || mFloatLayout == null) return;
                try {
                    if (popupMusicList == null)
                        popupMusicList = new PopupMusicList(mContext, 0, ScreenUtils.getScreenHeight() / 2);
                    // The list is refilled before each toggle so it matches the current queue.
                    popupMusicList.addAll();
                    if (popupMusicList.isShowing()) {
                        popupMusicList.dismiss();
                    } else {
                        popupMusicList.updatePosition();
                        popupMusicList.showPopupWindow(mFloatLayout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mFloatLayout.setOnImgCickListener(new OnItemClickListener<Boolean>() {
               @Override
               public void onClick(Boolean isClick) {
                   // Only a true value from the float layout opens the detail screen.
                   if (isClick) {
                       if (ClickUtils.INSTANCE.isMultiple())  return;
                       Music playingMusic = PlayerManager.INSTANCE.getPlayingMusic();
                       if (PlayerManager.INSTANCE.getPlayingMusic() ==null) return;
                       // Skips the launch when the detail screen is already on top, so it is not
                       // stacked twice.
                       if (ActivityUtils.getTopActivity() instanceof  MusicDetailActivity) return;
                       Bundle bundle = new Bundle();
                       bundle.putString("id", ""+playingMusic.getId());
                       bundle.putInt("position",0);
                       // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the
                       // screen.
                       contex.startActivity(new Intent(contex, MusicDetailActivity.class)
                               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(bundle));
                   }
               }
           });
        // Draws the current track at once, so the window does not show empty views until the first
        // state change.
        updateStatus(PlayerManager.INSTANCE.isPlaying());
    }

    /**
     * Picks the collected icon when sheet is 1 and the plain icon otherwise, including when sheet
     * is null.
     */
    private static void updateCollectIcon(Music music) {
        if (music != null && imgPlaycollect != null && mContext != null) {
            if (music.getSheet() !=null&&music.getSheet()==1){
                //收藏状态
                Glide.with(mContext).load(R.mipmap.icon_collected1).into(imgPlaycollect);
            } else{
                //未收藏
                Glide.with(mContext).load(R.mipmap.ic_float_collect).into(imgPlaycollect);
            }
        }
    }

    /**
     * Redraws the title, the VIP marker, the cover and the play/pause icon from the playing track;
     * isPlaying chooses the icon that is shown.
     */
    public static void updateStatus(boolean isPlaying) {
        // Falls back to the application context so Glide has a context when this runs before
        // createFloatWindow.
        if (mContext == null)
            mContext = MyApp.Companion.getInstance();
        // Does nothing until createFloatWindow has built the layout or while no track is loaded.
        if (mFloatLayout == null) return;
        Music playingMusic = PlayerManager.INSTANCE.getPlayingMusic();
        if (playingMusic == null) return;
        tvSinger.setText(TextUtils.isEmpty(playingMusic.getName())?"":playingMusic.getName());
        Integer priceType = playingMusic.getPriceType();
        updateCollectIcon(playingMusic);
        if (priceType !=null && priceType == 1) {
            tvSinger.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_float_vip, 0);
        } else  {
            tvSinger.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The cover prefers musicImg and uses img only when musicImg is empty.
        Glide.with(mContext).load(TextUtils.isEmpty(playingMusic.getMusicImg())?playingMusic.getImg():playingMusic.getMusicImg()).into(imgMusicCover);
        if (isPlaying)
            Glide.with(mContext).load(R.mipmap.ic_float_on).into(imgPlayPause);
        else
            Glide.with(mContext).load(R.mipmap.ic_float_play).into(imgPlayPause);
    }

    /**
     * Removes the view only when it is both marked shown and actually attached, so a view that was
     * never added is not removed.
     */
    public static void removeFloatWindowManager() {
        if (mFloatLayout != null && isInit) {
            boolean attached = mFloatLayout.isAttachedToWindow();
            if (mHasShown && attached) {
                if (mWindowManager != null) {
                    mWindowManager.removeView(mFloatLayout);
                    mHasShown = false;
                }
            }
        }
    }

    /**
     * Caches the system WindowManager in the static field on first use.
     */
    private static WindowManager getWindowManager(Context context) {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * 隐藏
     */
    public static void hide() {
        // removeViewImmediate takes the view off at once; mHasShown is cleared even if the view
        // was not shown.
        if (mWindowManager != null && mFloatLayout != null && isInit) {
            if (mHasShown) {
                mWindowManager.removeViewImmediate(mFloatLayout);
            }
            mHasShown = false;
        }
    }

    /**
     * 显示
     */
    public static void show() {
        if (mWindowManager != null && mFloatLayout != null && isInit) {
            // The FLOAT_MODE preference defaults to true, and true hides the window, so it shows
            // only when the preference is stored as false.
            if (SharePreUtils.INSTANCE.getBool(Constance.FLOAT_MODE.getV1(),true)){
                //不能显示了
                hide();
                return;
            }
            // The view is added only when it is not already marked shown.
            if (!mHasShown) {
                mWindowManager.addView(mFloatLayout, wmParams);
            }
            mHasShown = true;
        }
    }

    /**
     * Stores the main activity for getMainActivity; nothing else in these methods reads it.
     */
    public static void bindMainActivity(MainActivity mainActivity) {
        mMainActivity = mainActivity;
    }

    public static MainActivity getMainActivity() {
        return mMainActivity;
    }

}
