/*
 * Runs the app's main screen: a bottom bar of five tabs that swap fragments inside one container,
 * a mini-player strip with the current track's cover, progress and play/pause icon, and a floating
 * player window whose visibility follows a stored preference. Playback state arrives from
 * PlayerService progress callbacks and from EventBus events, and is pushed on to the mini-player,
 * the cover animator and FloatWindowManager. mcode records the selected tab and is read by the tab
 * click handler, isselect1 and onResume. Network requests load the user and the experience card,
 * fetch ads, toggle favourites and report a play count. onDestroy undoes the registrations made in
 * initView and initData.
 */
package com.valravex.music

import android.animation.ObjectAnimator
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.FragmentTransaction
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.bean.MessageBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SysBean
import com.valravex.music.bean.UserBean
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.dialog.DialogManager
import com.valravex.music.event.MetaChangedEvent
import com.valravex.music.event.StatusChangedEvent
import com.valravex.music.fragment.ChargeFragment
import com.valravex.music.fragment.ForumFragment
import com.valravex.music.fragment.HomeFragment
import com.valravex.music.fragment.PersonalFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.PlayProgressListener
import com.valravex.music.player.PlayerManager
import com.valravex.music.service.AppReceiver
import com.valravex.music.service.FloatViewService
import com.valravex.music.service.PlayerService
import com.valravex.music.update.UpdataAPP
import com.valravex.music.utils.AESUtil
import com.norvino.baselib.http.IHttpUrl
import com.norvino.baselib.utils.AnimUtils
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ClickUtils
import com.valravex.music.utils.ColorFilterUtils
import com.valravex.music.utils.StyleUtils
import com.valravex.music.utils.ToastUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.SharePreUser
import com.norvino.baselib.utils.SharePreUtils
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements PlayProgressListener so PlayerService can push playback position into the progress
 * view, and IClickListener so taps on the five tabs arrive in onClickView.
 */
class MainActivity : BaseActivity(), PlayProgressListener, IClickListener {
    /**
     * Built from imgMusic in initView, then started or paused by updatePlayStatus through
     * AnimUtils.updateAnimStatus.
     */
    private var coverAnimator: ObjectAnimator? = null
    /**
     * Kept so that onDestroy unregisters the same receiver instance that registerAppReceiver
     * registered.
     */
    private var appReceiver: AppReceiver? = null
    /**
     * Cached fragment references that hide() reads; each stays null until its tab is first shown.
     */
    private var homeFragment: HomeFragment? = null
    private var myMusicFragment: ChargeFragment? = null
    /**
     * Shared by tab 3 ("tag3") and tab 4 ("tag4"), so it refers to whichever of those two was
     * shown most recently.
     */
    private var forumFragment: ForumFragment? = null
    private var personalFragment: PersonalFragment? = null
    /**
     * A new transaction is begun on every show call, and hide() adds its operations to that
     * transaction, so hide() depends on show() having set this first.
     */
    private lateinit var fragmentTransaction: FragmentTransaction
    /**
     * Limits the play-count report to one request per track: onProgressUpdate sets it to true
     * after reporting, and updateNowPlaying sets it back to false.
     */
    var isUpdate: Boolean = false
    /**
     * Selected tab, from 1 to 5; it starts at 1 to match show(1) in initData.
     */
    private var mcode: Int? = 1

    override fun layoutID(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        instance = this
        // The isRegistered check stops a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // PlayerService is started only when a non-empty token is stored, so users who are not
        // logged in do not start it here.
        if (!TextUtils.isEmpty(SharePreUser.getString(Constance.TOKEN.v2))) {
            startService(Intent(this, PlayerService::class.java))
            LogUtils.e("===极光id===" + JPushInterface.getRegistrationID(this))
        }
        coverAnimator = AnimUtils.initAnim(imgMusic)


        // Removed again in onDestroy.
        PlayerService.addProgressListener(this)


        tabRecommend.setOnClickListener(this)
        tabPay.setOnClickListener(this)
        tabDynamic.setOnClickListener(this)
        tabTibetan.setOnClickListener(this)
        tabMusic.setOnClickListener(this)

    }

    override fun initData() {
        //加载首页

        show(1)

        // Clears the progress bar before any progress callback arrives.
        proView.setPercentage(0f)
        layoutBottomNav.background = ColorFilterUtils.dynamicShape(StyleUtils.defColor())
        /*显示悬浮窗*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && PermissionUtils.isGrantedDrawOverlays()) {
            //显示前判断
            isshowfloat()
            // The float service starts only on API 25+ with overlay permission, and isshowfloat
            // sets the window state just before it.
            startService(Intent(this, FloatViewService::class.java))
        }

        UpdataAPP.updataApp(this, IHttpUrl.BASE_URL + "app/commonApi/checkUpdate")

        //更新歌曲信息
        if (PlayerManager.isPlaying()) {
            // This branch runs only while playing, so it always passes true; the next line sets
            // the same playing icon again.
            updatePlayStatus(PlayerManager.isPlaying())
            imgPlayPause.setImageResource(R.drawable.icon_play_two_1)
        }
        // Runs whether or not music is playing; a null track leaves the placeholder cover showing.
        updateNowPlaying(PlayerManager.getPlayingMusic())

        flPlayPause.setOnClickListener(PlayPauseClickListener())
        // A long press opens the detail page for the current track, with its id as a string and
        // position 0, and does nothing when no track is loaded. Returning true consumes the press,
        // so the play/pause click does not also fire.
        flPlayPause.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                val playingMusic = PlayerManager.getPlayingMusic()
                if (playingMusic != null) {
                    val bundle = Bundle()
                    bundle.putString("id", playingMusic.id.toString())
                    bundle.putInt("position", 0)
                    startActivity(MusicDetailActivity::class.java, bundle)
                }

                return true
            }
        })

        // Registration is undone in onDestroy.
        registerAppReceiver()
        //获取用户
        getUserInfo()
        //获取广告列表
        getHomeAdList()

    }

    override fun onResume() {
        super.onResume()
        // Tab 3 hides the float window itself in show(3), so resuming on that tab does not show it
        // again.
        if (mcode != 3) {
            //显示前判断
            isshowfloat()
        }

    }

    /**
     * FLOAT_MODE defaults to true, so the window is shown only when false has been stored. With
     * nothing saved, the value reads as true and the window is hidden.
     */
    private fun isshowfloat() {
        if (!SharePreUtils.getBool(Constance.FLOAT_MODE.v1, true)) {
            FloatWindowManager.show()
        } else {
            FloatWindowManager.hide()
        }
    }

    /**
     * 注册监听广播
     */
    private fun registerAppReceiver() {
        // Listens for the two custom "action_http_401"/"action_http_409" actions and for screen
        // on/off; what happens on each is up to AppReceiver.
        appReceiver = AppReceiver()
        val filter = IntentFilter()
        filter.addAction("action_http_401")
        filter.addAction("action_http_409")
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_SCREEN_ON)
        //Andoid13适配广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33+ requires an export flag for runtime receivers; this one is registered as not
            // exported.
            registerReceiver(appReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(appReceiver, filter)
        }
    }

    /**
     * Hides every cached fragment, then looks up the target by tag. If no fragment has that tag it
     * adds a new one to linRootView, otherwise it shows the existing one. Looking up by tag finds
     * fragments the FragmentManager restored even when the cached fields are null.
     */
    private fun show(index: Int) {
        fragmentTransaction = supportFragmentManager.beginTransaction()
        hide()
        if (index == 1) {

            homeFragment = supportFragmentManager.findFragmentByTag("tag1") as HomeFragment?
            isshowfloat()
            if (homeFragment == null) {

                homeFragment = HomeFragment()
                fragmentTransaction.add(R.id.linRootView, homeFragment!!, "tag1")
            } else {

                fragmentTransaction.show(homeFragment!!)
            }
        } else if (index == 2) {

            myMusicFragment = supportFragmentManager.findFragmentByTag("tag2") as ChargeFragment?
            isshowfloat()
            if (myMusicFragment == null) {
                myMusicFragment = ChargeFragment()
                fragmentTransaction.add(R.id.linRootView, myMusicFragment!!, "tag2")
            } else {
                fragmentTransaction.show(myMusicFragment!!)
            }
        } else if (index == 3) {

            forumFragment = supportFragmentManager.findFragmentByTag("tag3") as ForumFragment?
            FloatWindowManager.hide()
            if (forumFragment == null) {
                // Tabs 3 and 4 both use ForumFragment, created with arguments 3 and 2 and kept
                // apart by their tags.
                forumFragment = ForumFragment.newInstance(3)
                fragmentTransaction.add(R.id.linRootView, forumFragment!!, "tag3")
            } else {

                fragmentTransaction.show(forumFragment!!)
            }
        } else if (index == 4) {

            forumFragment = supportFragmentManager.findFragmentByTag("tag4") as ForumFragment?
            isshowfloat()
            if (forumFragment == null) {
                forumFragment = ForumFragment.newInstance(2)
                fragmentTransaction.add(R.id.linRootView, forumFragment!!, "tag4")
            } else {

                fragmentTransaction.show(forumFragment!!)
            }
        } else if (index == 5) {

            personalFragment = supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment?
            isshowfloat()
            if (personalFragment == null) {
                personalFragment = PersonalFragment()
                fragmentTransaction.add(R.id.linRootView, personalFragment!!, "tag5")
            } else {
                fragmentTransaction.show(personalFragment!!)
            }
        }
        // Allowing state loss means a tab switch that happens after onSaveInstanceState does not
        // throw.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Only fragments that are cached and non-null get hidden; a tab that has never been opened has
     * nothing to hide.
     */
    fun hide() {
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment!!)
        }
        if (myMusicFragment != null) {
            fragmentTransaction.hide(myMusicFragment!!)
        }
        if (forumFragment != null) {
            fragmentTransaction.hide(forumFragment!!)
        }
        if (personalFragment != null) {
            fragmentTransaction.hide(personalFragment!!)
        }

    }

    companion object {
        /**
         * Set in initView and cleared in onDestroy, so it is null whenever no MainActivity is
         * alive.
         */
        var instance: MainActivity? = null
    }

    /**
     * Back is always consumed. When ClickUtils.isMultiClick(2000) reports a repeat press the
     * activity finishes; otherwise a toast asks the user to press again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ClickUtils.isMultiClick(2000)) {
                finish()
            } else {
                ToastUtils.showShort("再按一次退出")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun canDragBack(): Boolean {
        return false
    }

    //显示协议内容
    private fun getSysCode(key: String) {
        // Fetches the "sys" code for the key. A non-null codeValue clears FIRST_AGREEMENT and
        // opens the agreement dialog, where choosing negative finishes the activity. A failed
        // result shows its message.
        HttpRequest.send(HttpManager.request().getSysCode(key, "sys"), object : BaseObservableSubscriber<ResultBean<SysBean>>() {

            override fun onSuccess(t: ResultBean<SysBean>) {
                if (t.isSuccess) {
                    val sysBean = t.data
                    if (sysBean != null) {
                        val value = sysBean.codeValue
                        if (value != null) {
                            // The flag is cleared before the dialog opens, so it stays false even
                            // if the user declines.
                            SharePreUtils.saveBool(Constance.FIRST_AGREEMENT.v1, false)
                            CustomDialog.showAgreementContent(this@MainActivity, value, object : AgreementCallback() {
                                override fun onNegative() {
                                    finish()
                                }
                            })
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 更新体验卡
     */
    private fun updateExperience() {
        // Called after user info loads and on the "action_update_experience" message. A non-null
        // data string opens the experience dialog, whose right button does nothing.
        HttpRequest.send(HttpManager.request().updateExperience(), object : BaseObservableSubscriber<ResultBean<String?>>() {
            override fun onSuccess(t: ResultBean<String?>) {
                if (t.isSuccess) {
                    val data = t.data
                    if (data != null) {
                        DialogManager.showExperience(this@MainActivity, data, object : ExperienceCallback() {
                            override fun onRight() {

                            }
                        })
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 更新播放量
     */
    private fun updatePlayNum(musicId: String?) {
        if (musicId != null) {
            // Does nothing for a null id. The request always sends "0" and "1" with the track id.
            HttpRequest.send(HttpManager.request().updatePlayNum(musicId, "0", "1"), PlayNumSubscriber())
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateExperience(event: MessageBean) {
        if (event.data == "action_update_experience")
            updateExperience()
        else if (event.data == "notification_update_collect1") {
            FloatWindowManager.hide()
        } else if (event.data == "notification_update_collect") {

            if (event.isLove == true) {
                delToSheet(event.id.toString())
            } else {
                addToSheet(event.id.toString())
            }

            val playingMusic = PlayerManager.getPlayingMusic()

            // When nothing is playing the left side becomes the string "null". When the ids match,
            // for example "42" and "42", the playing track's sheet is set to 0 after a delete and
            // 1 after an add.
            if (TextUtils.equals(playingMusic?.id.toString(), event.id.toString())) {
                if (event.isLove == true) {
                    PlayerManager.getPlayingMusic()?.sheet = 0
                } else {
                    PlayerManager.getPlayingMusic()?.sheet = 1
                }
            }

            FloatWindowManager.updateStatus(PlayerManager.isPlaying())

        }

    }

    /**
     * EventBus delivers every posted String to both String subscribers, this one and
     * onNoticeEvent, and each checks for its own values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMetaChangedEvent(event: String) {
        if (event == "notification_update_collect1") {
            FloatWindowManager.hide()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePlayStatus(event: StatusChangedEvent) {
        bindService()
        updatePlayStatus(event.isPlaying)

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMetaChangedEvent(event: MetaChangedEvent) {
        // Events without a track are ignored; otherwise the cover and progress are reset for the
        // new track.
        val music = event.music
        if (null != music) {
            updateNowPlaying(music)
            FloatWindowManager.updateStatus(PlayerManager.isPlaying())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeEvent(event: String) {
        // The string "notification_update_ui" triggers bindService.
        if (event == "notification_update_ui") {
            bindService()
        } else if (event == "notification_update_ui") {
            unBindService()
        }
    }

    /**
     * Uses icon_play_two_1 while playing and icon_pause while paused, and keeps the float window
     * and the cover rotation in the same state.
     */
    private fun updatePlayStatus(isPlay: Boolean) {
        if (isPlay) {
            imgPlayPause.setImageResource(R.drawable.icon_play_two_1)
        } else {
            imgPlayPause.setImageResource(R.drawable.icon_pause)
        }
        FloatWindowManager.updateStatus(isPlay)
        AnimUtils.updateAnimStatus(isPlay, coverAnimator)
    }

    fun updateNowPlaying(music: Music?) {
      // Clearing the flag lets the new track be counted once in onProgressUpdate.
      isUpdate=false
        // Falls back from musicImg to img to an empty string; ImageLoader is given img_mrtp as the
        // placeholder.
        val cover = music?.musicImg ?: music?.img ?: ""
        ImageLoader.showImage(this, cover, R.drawable.img_mrtp, imgMusic)
        proView.setPercentage(0f)
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // Returns early with no request when not logged in.
        if (!AppUtils.isLogin) return
        HttpRequest.send(HttpManager.request().getUserInfo(), object : BaseObservableSubscriber<ResultBean<UserBean?>>() {
            override fun onSuccess(t: ResultBean<UserBean?>) {
                if (t.isSuccess) {
                    val data = t.data
                    if (data != null) {
                        // Sets the push alias to the user id, or to "" if it is missing, with
                        // sequence 1.
                        JPushInterface.setAlias(this@MainActivity, 1, t.data?.id ?: "")
                        // Stores the user before requesting the experience card.
                        MyApp.setUserBean(data)
                        updateExperience()
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 获取广告列表
     */
    private fun getHomeAdList() {
        HttpRequest.send(HttpManager.request().getAdList(), HomeAdSubscriber())
    }

    /**
     * Releases the receiver, the EventBus subscription and the progress listener that initView and
     * initData set up.
     */
    override fun onDestroy() {
        super.onDestroy()
        instance = null
        unregisterReceiver(appReceiver)
        EventBus.getDefault().unregister(this)
        PlayerService.removeProgressListener(this)
    }

    override fun onProgressUpdate(position: Long, duration: Long) {
        // Skips non-positive values, which also prevents division by zero.
        if (duration <= 0) return
        if (position <= 0) return
        // Percent = position / duration × 100; for example, 30000 of 120000 gives 25.0.
        proView.setPercentage((position / (duration * 1.0) * 100).toFloat())
        //加播放量
        if (DateUtils.toMinute(position) == "00:10") {
            val playingMusic = PlayerManager.getPlayingMusic()
            if(playingMusic!=null){
            if (playingMusic.priceType == 1) {
                if (!isUpdate) {
                    updatePlayNum(playingMusic.id.toString())
                    isUpdate = true
                }
            }}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Puts the tab that mcode still points to back into its unselected state: plain icon and grey
     * #666666 text. It must run before mcode is changed to the new tab.
     */
    private fun isselect1(){
        if (mcode== 1) {
            ivRecommend?.visibility = View.VISIBLE
            ivRecommend_select?.visibility = View.GONE
            tvRecommend.setTextColor(Color.parseColor("#666666"))
        }  else if (mcode== 2) {
            ivPay?.visibility = View.VISIBLE
            ivPay_select?.visibility = View.GONE
            tvPay.setTextColor(Color.parseColor("#666666"))
        }  else if (mcode== 3) {
            ivDynamic?.visibility = View.VISIBLE
            ivDynamic_select?.visibility = View.GONE
            tvDynamic.setTextColor(Color.parseColor("#666666"))
        } else if (mcode== 4) {
            ivTibetan?.visibility = View.VISIBLE
            ivTibetan_select?.visibility = View.GONE
            tvTibetan.setTextColor(Color.parseColor("#666666"))
        }  else if (mcode== 5) {
            ivMusic?.visibility = View.VISIBLE
            ivMusic_select?.visibility = View.GONE
            tvMusic.setTextColor(Color.parseColor("#666666"))
        }

    }

    //收藏音乐
    private fun addToSheet(musicId: String) {
        HttpRequest.send(HttpManager.request().addToSheet(musicId, null), AddToSheetSubscriber(this))
    }

    //取消收藏音乐
    private fun delToSheet(musicId: String) {
        HttpRequest.send(HttpManager.request().delToSheet(musicId, null), DelToSheetSubscriber(this))
    }


    /**
     * Each branch highlights the tapped tab with the selected icon and black text, clears the
     * previous tab, stores the new mcode and shows its fragment. Every branch except tabDynamic
     * also sets AESUtil.isResume to false and pauses GSYVideoManager playback.
     */
    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.tabRecommend ->
            {
                    ivRecommend?.visibility = View.GONE
                    ivRecommend_select?.visibility = View.VISIBLE
                    tvRecommend.setTextColor(Color.parseColor("#000000"))

                // Tapping the tab that is already selected skips isselect1, so the highlight set
                // just above is not undone.
                if(mcode!=1)
                    isselect1()
                AESUtil.isResume = false
                GSYVideoManager.onPause()
                mcode = 1
                show(1)
            }
            R.id.tabPay ->
            {
                ivPay?.visibility = View.GONE
                ivPay_select?.visibility = View.VISIBLE
                tvPay.setTextColor(Color.parseColor("#000000"))

                if(mcode!=2)
                    isselect1()
                AESUtil.isResume = false
                GSYVideoManager.onPause()
                mcode = 2
                show(2)
            }
            R.id.tabDynamic ->
            {
                ivDynamic?.visibility = View.GONE
                ivDynamic_select?.visibility = View.VISIBLE
                tvDynamic.setTextColor(Color.parseColor("#000000"))

                if(mcode!=3)
                    isselect1()

                mcode = 3
                show(3)
            }
            R.id.tabTibetan ->
            {
                ivTibetan?.visibility = View.GONE
                ivTibetan_select?.visibility = View.VISIBLE
                tvTibetan.setTextColor(Color.parseColor("#000000"))

                if(mcode!=4)
                    isselect1()
                AESUtil.isResume = false
                GSYVideoManager.onPause()
                mcode = 4
                show(4)
            }
            R.id.tabMusic ->
            {
                ivMusic?.visibility = View.GONE
                ivMusic_select?.visibility = View.VISIBLE
                tvMusic.setTextColor(Color.parseColor("#000000"))

                if(mcode!=5)
                    isselect1()

                AESUtil.isResume = false
                GSYVideoManager.onPause()
                mcode = 5
                show(5)
            }
        }
    }
}
