/*
 * Lock-screen player page that shows over the keyguard. It fills its views from PlayerManager once
 * in initData, then keeps them current through EventBus status and track events until onDestroy
 * unregisters it. The three buttons call PlayerManager directly, and a rightward swipe closes the
 * page.
 */
package com.valravex.music.activity.music

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import com.blankj.utilcode.util.ScreenUtils
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.Music
import com.valravex.music.event.MetaChangedEvent
import com.valravex.music.event.StatusChangedEvent
import com.valravex.music.player.PlayerManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.utils.ImageLoader

import kotlinx.android.synthetic.main.activity_lock_screen.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**锁屏播放页：息屏且正在播放时由 AppReceiver 启动，右滑关闭*/
class LockScreenActivity : BaseActivity(), IClickListener {
    private var downX = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        // 显示在锁屏之上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // setShowWhenLocked exists from API 27; older versions use the window flag instead,
            // and both are set ahead of super.onCreate.
            setShowWhenLocked(true)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        }
        super.onCreate(savedInstanceState)
    }

    override fun layoutID(): Int {
        return R.layout.activity_lock_screen
    }

    override fun initView() {
        isHindWin = true
        imgPrev.setOnClickListener(this)
        imgPlayPause.setOnClickListener(this)
        imgNext.setOnClickListener(this)
    }

    override fun initData() {
        EventBus.getDefault().register(this)
        // Events only report later changes, so the current track and play state are pulled once
        // here, right after registering.
        updateNowPlaying(PlayerManager.getPlayingMusic())
        updatePlayStatus(PlayerManager.isPlaying())
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.imgPrev -> PlayerManager.prev()   //上一曲
            R.id.imgPlayPause -> {   //播放 暂停
                // With no current track the toggle is ignored; prev and next are passed on without
                // that check.
                if (PlayerManager.getPlayingMusic() == null) return
                PlayerManager.playPause()
            }
            R.id.imgNext -> PlayerManager.next()   //下一曲
        }
    }

    // 右滑超过屏宽 1/3 关闭锁屏页
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            // The threshold uses integer division of the screen width: on a 1080 px wide screen it
            // is 360, so a touch down at x=100 and up at x=500 (difference 400) finishes. Leftward
            // swipes give a negative difference and never close the page.
            MotionEvent.ACTION_UP -> if (event.x - downX > ScreenUtils.getScreenWidth() / 3) finish()
        }
        // Returning true for every event, ACTION_DOWN included, is what keeps ACTION_UP arriving
        // here.
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePlayStatus(event: StatusChangedEvent) {
        updatePlayStatus(event.isPlaying)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMetaChangedEvent(event: MetaChangedEvent) {
        updateNowPlaying(event.music)
    }

    private fun updateNowPlaying(music: Music?) {
        // A null track leaves the previous name, singer and cover on screen.
        if (music == null) return
        if (AppUtils.isZw()) {
            tvName.text = music.nameZw ?: music.name
            tvSinger.text = music.singerNameZw ?: music.singerName
        } else {
            tvName.text = music.name
            tvSinger.text = music.singerName
        }
        // The cover prefers musicImg, then img, with img_mrtp as the placeholder.
        ImageLoader.showImage(this, music.musicImg ?: music.img, R.drawable.img_mrtp, imgCover)
    }

    private fun updatePlayStatus(isPlay: Boolean) {
        if (isPlay) {
            imgPlayPause.setImageResource(R.mipmap.btn_pause)
        } else {
            imgPlayPause.setImageResource(R.mipmap.btn_play)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
