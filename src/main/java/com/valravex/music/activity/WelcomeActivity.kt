/*
 * Launch screen that sends a first launch straight to MainActivity and otherwise shows one cached
 * ad before moving on. initData reads the first-open flag. Later launches call getAdList, which
 * parses cached ad JSON into banList, and showContent then picks the next ad in rotation, either
 * an image with a countdown or a video. getStatus fetches a status value in the background, and
 * TimeCount.onFinish reads it when choosing the next screen. The countdown's end, the skip button,
 * the end of a video and an empty video URL all lead to onFinish.
 */
package com.valravex.music.activity

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.bean.AreaBean
import com.valravex.music.bean.BannerBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.ImplVideoAllCallBack
import com.valravex.music.player.SPUtils
import com.valravex.music.utils.FileUtils
import com.google.gson.reflect.TypeToken
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.norvino.baselib.adapter.BanAdapter
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.AppUtils
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.SharePreUtils
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_welcome.*

/**
 * 开屏界面,这里添加广告,定义跳转逻辑
 */
class WelcomeActivity : BaseActivity(), IClickListener {

    // Set in initView and cleared in onDestroy, so it is non-null only while this activity is
    // alive.
    companion object {
        var instance: WelcomeActivity? = null
    }

    private var optionBuilder: GSYVideoOptionBuilder? = null
    private var banList = ArrayList<BannerBean>()
    private var banNameList = ArrayList<String>()//简易走马灯的数据
    // Runs 6000 ms with a tick every 1000 ms. It is started only for image ads and the default
    // image; the video path calls onFinish directly.
    var timer: TimeCount = TimeCount(6000, 1000)
    private var videoUrl = ""
    // Position in banList of the ad on screen, which the imgBg and rlVideo clicks use.
    private var currentIndex = 0 //当前播放位置
    private var isFirstOpen = true

    override fun layoutID(): Int = R.layout.activity_welcome

    override fun initView() {
        instance = this
        isHindWin = true
        AppUtils.initBaseApp(this)
        gsyPlayer.backButton.visibility = View.GONE
        gsyPlayer.fullscreenButton.visibility = View.GONE
        gsyPlayer.fullscreenButton.setOnClickListener { gsyPlayer.startWindowFullscreen(this, false, true) }
    }

    override fun initData() {
        // Defaults to true, so a missing key counts as a first launch. The flag is saved as false
        // before leaving, so the next launch shows ads.
        isFirstOpen = SharePreUtils.getBool(Constance.FIRST_OPEN.v1, true)
        if (isFirstOpen) {
            SharePreUtils.saveBool(Constance.FIRST_OPEN.v1, false)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            getAdList()
        }
        // Runs in both branches, even when the activity is already finishing.
        getStatus()
        FloatWindowManager.hide()
        tvTimer.setOnClickListener(this)
        imgBg.setOnClickListener(this)
        rlVideo.setOnClickListener(this)
    }

    private fun initBanner() {
        banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setAdapter(BanAdapter(banNameList))
                .setIndicator(CircleIndicator(this))
                .setOnBannerListener(object : OnBannerListener<String> {
                    override fun OnBannerClick(data: String, position: Int) {
                        if (banList.isEmpty()) return
                        com.valravex.music.utils.AppUtils.adJump2(this@WelcomeActivity, banList[position])
                        timer.cancel()
                        finish()
                    }
                }).start()
    }

    override fun onStart() {
        super.onStart()
    }

    /**
     * 单一图片advertising or video advertising
     */
    @SuppressLint("CheckResult")
    private fun showContent() {
        // The saved "banner" value is the sort of the last ad shown, and the ad after it is
        // picked. With sorts [1, 2, 3] and "2" saved, i = 1 matches and index becomes 2 (sort 3).
        // With "3" saved, str0 >= size and index wraps to 0. If no sort matches, index ends at the
        // last position.
        if (banList.isNotEmpty()) {
            //记住上一次的position，然后banList position比较大小，如果相等就播下一个，如果到最后一个就播第一个
            val str = SharePreUtils.getString("banner", "0")
            val size = banList[banList.size - 1].sort ?: 0
            // A stored value that is not an integer would throw here.
            val str0 = str.toInt()
            var index = 0
            for (i in banList.indices) {
                if (str0 >= size) {
                    index = 0
                    break
                }
                if (str0 == (banList[i].sort ?: 0)) {
                    index = i + 1
                    break
                }
                index = i
            }
            LogUtils.e("===启动位置===" + str + "," + index + "," + size)
            // Keeps index inside banList before it is used.
            if (index >= banList.size) {
                index -= 1
            }
            currentIndex = index
            // Saved before display so the next launch continues from this ad.
            SharePreUtils.saveString("banner", (banList[index].sort ?: 0).toString())
            val adBean = banList[index]
            // For a video ad, the img field holds the video URL.
            if (adBean.viewType == 0) { //image advertising
                imgBg.visibility = View.VISIBLE
                ImageLoader.showImage(this, adBean.img, R.mipmap.welcome, imgBg)
                timer.start()
            } else { //video advertising
                rlVideo.visibility = View.VISIBLE
                gsyPlayer.visibility = View.VISIBLE
                videoUrl = adBean.img ?: ""
                initVideo()
            }

        } else { //init loading
            // With no cached ads, the default welcome image is shown and the countdown leads on as
            // usual.
            ImageLoader.showImage(this, R.mipmap.welcome, imgBg)
            imgBg.visibility = View.VISIBLE
            timer.start()
        }
    }

    //获取banner信息
    private fun getAdList() {
        // Every branch below ends in showContent, so the screen always moves on. An empty cache, a
        // null parse result and empty data all leave banList empty.
        val banStr = SharePreUtils.getString("ad")
        if (!TextUtils.isEmpty(banStr)) {
            val bean: ResultBean<List<BannerBean>>? =
                    GsonUtils.asEntity(banStr, object : TypeToken<ResultBean<List<BannerBean>>>() {}.type)
            if (null != bean) {
                banList.clear()
                if (bean.data != null && !bean.data!!.isEmpty()) {
                    banList.addAll(bean.data!!)
                    showContent()
                } else {
                    showContent()
                }
            } else {
                showContent()
            }
        } else {
            banList.clear()
            showContent()
        }
    }


    // Starts at 1 and changes only on a successful response. If onFinish runs before the response
    // arrives, or after a failure, 1 is used.
    private var status = 1
    private fun getStatus() {
        HttpRequest.send(HttpManager.request().getStatus(), object : BaseObservableSubscriber<ResultBean<AreaBean>>() {
            override fun onFailed(t: String?) {
            }

            override fun onSuccess(t: ResultBean<AreaBean>) {
                if (t.isSuccess) {
                    // The !! throws if data or its status is null.
                    status = t.data?.status!!
                }
            }
        })
    }

    // Chooses the next screen when it finishes. In youth mode, status 0 or an elapsed close
    // schedule turns youth mode off and opens MainActivity. Otherwise FeaturedAlbumsActivity
    // opens.
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        //计时完毕时触发
        override fun onFinish() {
            // 跳到首页
            if (SPUtils.getBool("youth")) {
                // Status 0 turns youth mode off at once, without waiting for a schedule.
                if (status == 0) {
                    // Status 0 turns youth mode off and resets its usage tracking
                    SPUtils.saveBool("youth", false)
                    SPUtils.clear("youth_usage_date")
                    SPUtils.clear("youth_usage_millis")
                    SPUtils.clear("youth_session_start")
                    startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                } else {
                    // A value of 0 or below counts as no schedule. Example: scheduled at T, a
                    // launch at T + 3,600,000 ms closes youth mode; one at T + 3,599,999 ms still
                    // opens FeaturedAlbumsActivity.
                    val scheduledAt = SPUtils.getLong("youth_close_scheduled_at")
                    if (scheduledAt > 0 && System.currentTimeMillis() - scheduledAt >= 1 * 60 * 60 * 1000L) {
                        // 1-hr lockout elapsed: now allow youth mode to close
                        SPUtils.saveBool("youth", false)
                        SPUtils.clear("youth_close_scheduled_at")
                        SPUtils.clear("youth_usage_date")
                        SPUtils.clear("youth_usage_millis")
                        SPUtils.clear("youth_session_start")
                        startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                    } else {
                        startActivity(Intent(this@WelcomeActivity, FeaturedAlbumsActivity::class.java))
                    }
                }
            } else startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
            // cancel matters when onFinish is called by hand (skip button, end of video, empty
            // URL), because it stops the ticks still pending.
            finish()
            timer.cancel()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division, so 5400 ms left shows as 5 seconds after the skip label.
            val string: String = String.format(com.valravex.music.utils.AppUtils.getString(R.string.btn_skip) + "%ss", millisUntilFinished / 1000)
            tvTimer.text = string
        }
    }

    private fun initVideo() {
        if (TextUtils.isEmpty(videoUrl)) {
            // With no URL to play, routing happens at once, as if the countdown had ended.
            timer.onFinish()
            return
        }
        val imageView = ImageView(this)
        ImageLoader.showImage(this, R.drawable.welcome, imageView)
        // The URL is passed through FileUtils.getMusicProxyUrl, cached while playing and not
        // touch-controllable. The thumbnail is the welcome drawable.
        optionBuilder = GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(FileUtils.getMusicProxyUrl(videoUrl))
                .setCacheWithPlay(true)
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setAutoFullWithSize(false)
                .setShowFullAnimation(false)
                .setNeedLockFull(false)
                .setSeekRatio(1f)
                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration -> }
        optionBuilder?.build(gsyPlayer)

        gsyPlayer.startPlayLogic()
        gsyPlayer.setVideoAllCallBack(object : ImplVideoAllCallBack() {

            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                super.onStartPrepared(url, *objects)
            }

            // The end of the video triggers the same routing as the end of the countdown.
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                timer.onFinish()
            }
        })
    }

    //防止锁屏或者切出的时候，音乐在播放
    override fun onPause() {
        super.onPause()
        // Checks that both the player and the manager exist before asking about playback, so
        // pausing only happens while something is playing.
        if (gsyPlayer?.currentPlayer != null && GSYVideoManager.instance().curPlayerManager != null
                && GSYVideoManager.instance().curPlayerManager.isPlaying) {
            gsyPlayer?.onVideoPause()
        }
    }

    //屏蔽返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Because super is not called, the default back handling, which would close the activity,
        // is skipped.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            false
        } else
            super.onKeyDown(keyCode, event)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The back button is shown only in landscape and hidden in portrait, matching initView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gsyPlayer.backButton.visibility = View.VISIBLE
        } else {
            gsyPlayer.backButton.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer keeps onFinish from starting another activity after destruction.
        gsyPlayer?.release()
        instance = null
        timer.cancel()
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.tvTimer -> {
                // Disabling the button keeps a second tap from running onFinish, and so starting
                // an activity, twice.
                tvTimer.isEnabled = false
                timer.onFinish()
            }
            R.id.imgBg -> {
                // With no ads the default image leads nowhere, and the countdown keeps running.
                if (banList.isEmpty()) return
                com.valravex.music.utils.AppUtils.adJump2(this, banList[currentIndex])
                timer.cancel()
                finish()
            }
            R.id.rlVideo -> {
                if (banList.isEmpty()) return
                com.valravex.music.utils.AppUtils.adJump2(this, banList[currentIndex])
                // No timer to cancel here, since the video path never starts the countdown.
                finish()
            }
        }
    }
}
