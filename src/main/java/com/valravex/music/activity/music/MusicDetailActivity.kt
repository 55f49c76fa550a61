/*
 * Drives a full-screen player page for one track. It fetches the track's details by the id in the
 * launching intent, starts or resumes playback through PlayerManager, and fills a two-page pager:
 * a cover page with counters, danmaku and a three-line lyric scroller, and a lyric page with a
 * LyricView. Progress arrives through the PlayProgressListener callback registered with
 * PlayerService and moves the seek bar, the time labels and both lyric displays. EventBus events
 * for play mode, play status, track change and collect state keep the controls in step. Lyrics are
 * read on an IO coroutine and handed back through a main-looper Handler that stores and parses
 * them.
 */
package com.valravex.music.activity.music

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ScreenUtils
import com.bumptech.glide.Glide
import com.valravex.music.MyApp
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.DanmakuBean
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.LyricInfo
import com.valravex.music.bean.MessageBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.custom.ZoomOutTranformer
import com.valravex.music.db.DBMusicUtils
import com.valravex.music.event.MetaChangedEvent
import com.valravex.music.event.PlayModeEvent
import com.valravex.music.event.StatusChangedEvent
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.listener.PlayProgressListener
import com.valravex.music.player.LyricParseUtils
import com.valravex.music.player.LyricView
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.player.PlayQueueManager
import com.valravex.music.player.PlayerManager
import com.valravex.music.player.SPUtils
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.popup.PopupMusicList
import com.valravex.music.popup.PopupMusicSound
import com.valravex.music.popup.PopupMusicTogether
import com.valravex.music.popup.PopupRecomList
import com.valravex.music.popup.PopupSendClose
import com.valravex.music.popup.PopupShareCollect
import com.valravex.music.service.PlayerService
import com.norvino.baselib.utils.AnimUtils
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.DanmakuViewCS
import com.valravex.music.utils.FloatWindow
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.CustomViewPager
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SharePreUtils

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述： 音乐详情页
 */
class MusicDetailActivity : BaseActivity() ,
    IClickListener,
    PlayProgressListener {

    /**
     * Id of the track this page shows. It is read from the "id" extra in initData and replaced in
     * onMetaChangedEvent when playback moves to another track. It keys the detail, collect and
     * like requests and the per-track sound preference.
     */
    private var musicId: String? = null
    /**
     * Play list index handed to PlayerManager.play. It comes from the "position" extra and
     * defaults to 0. The value -1 makes musicDetail append the fetched track to the queue and play
     * index 0 instead.
     */
    private var musicPosition = 0
    /**
     * Pager pages in display order: the cover page at index 0 and the lyric page at index 1.
     * MyPagerAdapter holds this same list instance.
     */
    private var vList: ArrayList<View> = ArrayList()
    private lateinit var coverViewRoot:View
    private lateinit var lyricViewRoot:View
    /**
     * Track currently bound to the views, set by updateNowPlaying. DownloadLRCTask compares its id
     * before applying lyrics, and updateExperience edits its sheet and collectCount in place.
     */
    var musicData: Music? = null
    private var popupMusicDetail: PopupMusicDetail? = null
    /**
     * Two cover views, of which only one is visible. imgCover (with iv_bg) is used when the user
     * has a non-empty playerBackground, and imgCover1 otherwise. The same test picks the view that
     * the rotation animator spins.
     */
    private lateinit var imgCover: RoundedImageView
    private lateinit var imgCover1: RoundedImageView
    private lateinit var iv_bg:ImageView

    /** 逐句歌词容器（在封面页中） */
    private lateinit var lyricScrollerContainer: ViewGroup
    /**
     * Previous, current and next lyric lines of the cover-page scroller, filled by
     * updateLyricScrollerByPosition.
     */
    private lateinit var lyricLinePrev: TextView
    private lateinit var lyricLineCurr: TextView
    private lateinit var lyricLineNext: TextView
    /**
     * Receives comments as danmaku, both from the loaded comment page and from a comment returned
     * by PublishDynamicActivity.
     */
    lateinit var danmakuView:DanmakuViewCS
    /**
     * Danmaku built from the latest comment page. CommentDanmakuTask clears it and refills it on
     * each load.
     */
    private var danmList: ArrayList<DanmakuBean> = ArrayList()
    private lateinit var tvMusicTitle:TextView
    private lateinit var tvNextName:TextView
    private lateinit var tvSingerName:TextView
    private lateinit var tvSinger:TextView
    lateinit var imgCollect:ImageView
    lateinit var imglike:ImageView
    private lateinit var tvMv:TextView
    private lateinit var tvtogether:TextView
    /**
     * Popup fields named after their own types. All three are created in initView before any
     * listener that reads them is attached.
     */
    private var PopupSendClose : PopupSendClose? = null
    private var PopupMusicSound : PopupMusicSound? = null
    private var PopupMusicTogether : PopupMusicTogether? = null
    lateinit var tvlikeNum:TextView
    lateinit var tvUploadLrc:TextView
    lateinit var tvCollectNum:TextView
    private lateinit var tvRecomNum:TextView
    /**
     * Lyric-page view. Its time is pushed on every progress update and again right after a seek.
     */
    lateinit var lyric:LyricView
    lateinit var tv1:TextView
    private var lyricText : String? = null
    /**
     * Parsed lines for the three-line scroller. It is null while the track has no lyric text,
     * which makes updateLyricScrollerByPosition return without touching the lines.
     */
    private var currentLyricInfo: LyricInfo? = null
    private lateinit var flEvaluate:FrameLayout
    /**
     * Raw lyric text of the shown track. It is written on the main thread by DownloadLRCTask's
     * posted block just before message 0 is sent, and an empty value means no lyrics.
     */
    var lrcContent : String = ""


    override fun layoutID() = R.layout.activity_music_detail

    /**
     * Creates every popup and routes its item clicks, then builds the pager pages and finally
     * registers for progress callbacks. The popups must exist before initData reads
     * PopupMusicSound and before any button toggles them.
     */
    override fun initView() {
        MyBarUtils.setTitleRL3(
            this,
            true,
            findViewById<RelativeLayout>(R.id.rl_tab)
        )
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // it is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        popupShare = PopupShare2(this)
        PopupSendClose = PopupSendClose(this)
        PopupMusicSound = PopupMusicSound(this)
        PopupMusicTogether = PopupMusicTogether(this)
        popupMusicDetail = PopupMusicDetail(this)
        // List popup with width 0 and half the screen height as its height; popupRecomList in
        // initViewPager is sized the same way.
        popupMusicList =
            PopupMusicList(
                this@MusicDetailActivity,
                0,
                ScreenUtils.getScreenHeight() / 2
            )
        popupShare?.update(1)
        popupMusicDetail?.update(6)
        // Detail menu routing by item value. 1 closes the menu and toggles the share popup for the
        // current track, and 2 closes it and opens SongSheetAddActivity with the track id. 4
        // toggles PopupSendClose and 5 toggles the sound popup. Null or any other value does
        // nothing.
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (t != null && t == 1) {
                    popupMusicDetail?.dismiss()
                    if (popupShare != null) {
                        if (popupShare!!.isShowing()) {
                            popupShare!!.dismiss()
                        } else {
                            // The share popup gets this track before each show, so it never
                            // displays the previous track's data.
                            popupShare!!.updateData("0",musicData)
                            popupShare!!.showPopupWindow()
                        }
                    }
                } else if (t != null && t == 2) {
                    popupMusicDetail?.dismiss()
                    val bundle = Bundle()
                    bundle.putString("id", musicData?.id.toString())
                    startActivity(SongSheetAddActivity::class.java, bundle)
                }else if (t != null && t == 4) {
                    if (PopupSendClose != null) {
                        if (PopupSendClose!!.isShowing()) {
                            PopupSendClose!!.dismiss()
                        } else {
                            PopupSendClose!!.showPopupWindow()
                        }
                    }
                }else if (t != null && t == 5) {
                    if (PopupMusicSound != null) {
                        if (PopupMusicSound!!.isShowing()) {
                            PopupMusicSound!!.dismiss()
                        } else {
                            PopupMusicSound!!.showPopupWindow()
                        }
                    }
                }
            }

        }
        // Any share choice, whatever its value, opens PublishDynamicActivity for a result. It
        // passes code 3, type 0, the track id and name, and the track wrapped as a
        // RelevanceObjBean with objType "0".
        popupShare?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                popupShare?.dismiss()
                val bundle = Bundle()
                bundle.putInt("code", 3)
                bundle.putInt("type",0)
                bundle.putString("musicid", musicId)
                bundle.putString("name", musicData?.name)
                val data = RelevanceObjBean()
                data.objType = "0"
                data.id = musicId
                data.name = musicData?.name
                bundle.putSerializable("data",data)
                startActivityToResult(PublishDynamicActivity::class.java,bundle)
            }
        }

        // Sound choice: the value is stored as text under "musicsound" plus the track id, which
        // initData reads back. Queue entries with the same id as musicData then receive its
        // fields, and the entry at musicPosition is played again.
        PopupMusicSound?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                PopupMusicSound?.dismiss()
                SPUtils.saveString("musicsound" + musicId, t.toString() + "")
                for (music in PlayerManager.getPlayList()) {
                    if (musicData != null && music.id == musicData!!.id) {
                        // Copies the detail fields of musicData into the queue entry, keeping the
                        // entry's own stream and local URLs when musicData's are empty (see
                        // updateMusicFields).
                        updateMusicFields(music, musicData !!)
                        FloatWindowManager.updateStatus(PlayerManager.isPlaying)
                    }
                }
                PlayerManager.play(musicPosition)
            }

        }
        // Menu used for tracks of type "1" (see rlMoreFun). 1 toggles the share popup and then
        // closes this menu, 0 opens SongSheetAddActivity with the track id, and other values are
        // ignored.
        popupShareCollect = PopupShareCollect(this)
        popupShareCollect!!.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (t != null && t == 1) {
                    if (popupShare != null) {
                        if (popupShare!!.isShowing()) {
                            popupShare!!.dismiss()
                        } else {
                            popupShare!!.updateData("0",musicData)
                            popupShare!!.showPopupWindow()
                        }
                    }
                    popupShareCollect?.dismiss()
                } else if (t == 0) {
                    val bundle = Bundle()
                    bundle.putString("id", musicData?.id.toString())
                    startActivity(SongSheetAddActivity::class.java, bundle)
                    popupShareCollect?.dismiss()
                }
            }
        }
        // Any choice in the together popup only dismisses it.
        PopupMusicTogether?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                PopupMusicTogether?.dismiss()
            }

        }

        // initViewPager must run before the progress listener is added, because onProgressUpdate
        // reads lyric and the scroller line views that it assigns.
        initViewPager()
        PlayerService.addProgressListener(this)
    }
    /**
     * Reads the intent extras, syncs the mode and play icons, wires the seek bar and control
     * buttons, and starts the detail request. It then restores this track's sound choice into its
     * popup and sets the float-window toggle.
     */
    override fun initData() {
        // A missing id becomes an empty string and a missing position becomes 0. That id is still
        // sent to the detail request.
        musicId = intent.extras?.getString("id") ?: ""
        musicPosition = intent.extras?.getInt("position") ?: 0
        // false only reads the stored mode to pick the icon; it does not cycle it.
        updatePlayMode(false)
        updatePlayStatus(PlayerManager.isPlaying)

        findViewById<SeekBar>(R.id.seekBar)   // SeekBar滑动监听
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                }

                // Seeking happens only when the thumb is released, not while it is dragged. The
                // lyric view is moved to the same position at once instead of waiting for the next
                // progress callback. Progress is in milliseconds because onProgressUpdate sets the
                // maximum to the duration.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    if (seekBar != null) {
                        PlayerManager.seekTo(seekBar.progress)
                        lyric.setCurrentTimeMillis(seekBar.progress.toLong())
                    }
                }
            })
        // On success this binds the views through updateNowPlaying and loads the first comment
        // page.
        musicDetail()

        findViewById<RelativeLayout>(R.id.btnBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlMode).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlLast).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlNext).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlMusicList).setOnClickListener(this)
        findViewById<ImageView>(R.id.imgPlayPause).setOnClickListener(this)
        // Per-track sound choice: an empty stored value gives 0, and a stored "2" gives
        // updateData(2).
        var sound = SPUtils.getString("musicsound" + musicId)
        var int_sound = 0
        if (sound.isNotEmpty()){
            int_sound = sound.toInt()

        }
        PopupMusicSound?.updateData(int_sound)
        // Hands the float-window permission check and toggle to FloatWindow, along with this
        // button and btnpersona.
        findViewById<CheckedTextView>(R.id.tvWifiBtn).setOnClickListener { view ->
            FloatWindow.checkDrawOverlay2(
                this@MusicDetailActivity,
                findViewById(R.id.tvWifiBtn),
                findViewById(R.id.btnpersona),
                true
            )
        }
        // FLOAT_MODE defaults to true, and the button shows its inverse, so a stored true leaves
        // it unchecked.
        val b1 = SharePreUtils.getBool(Constance.FLOAT_MODE.v1, true)
        findViewById<CheckedTextView>(R.id.tvWifiBtn).isChecked = !b1
    }

    /**
     * Builds both pager pages and looks up every view the page uses. It wires the cover-page
     * buttons and the popups they open, and registers the result callback for published comments.
     * Pages are inflated with the pager as parent but not attached, because MyPagerAdapter adds
     * them itself.
     */
    private fun initViewPager(){
        coverViewRoot = LayoutInflater.from(this)
            .inflate(R.layout.fragment_music_info, findViewById<CustomViewPager>(R.id.vPager), false)!!
        lyricViewRoot = LayoutInflater.from(this)
            .inflate(R.layout.fragment_music_lyric, findViewById<CustomViewPager>(R.id.vPager), false)!!
        imgCover = coverViewRoot!!.findViewById(R.id.imgMusicCover)!!
        imgCover1 = coverViewRoot!!.findViewById(R.id.imgMusicCover1)!!
        iv_bg = coverViewRoot!!.findViewById(R.id.iv_bg)!!
        // 逐句歌词逐行显示的容器
        lyricScrollerContainer = coverViewRoot.findViewById(R.id.lyric_scroller_container)!!
        lyricLinePrev = coverViewRoot.findViewById(R.id.lyric_line_prev)!!
        lyricLineCurr = coverViewRoot.findViewById(R.id.lyric_line_curr)!!
        lyricLineNext = coverViewRoot.findViewById(R.id.lyric_line_next)!!

        danmakuView = coverViewRoot!!.findViewById(R.id.danmaku_view)!!
        tvMusicTitle = coverViewRoot!!.findViewById(R.id.tvMusicTitle)!!
        tvSinger = coverViewRoot!!.findViewById(R.id.tvSinger)!!
        tvNextName = coverViewRoot!!.findViewById(R.id.tvNextName)!!
        tvtogether = coverViewRoot!!.findViewById(R.id.tvtogether)!!
        tvMv = coverViewRoot!!.findViewById(R.id.tvMv)!!
        tvRecomNum = coverViewRoot!!.findViewById(R.id.tvRecomNum)!!
        tvCollectNum = coverViewRoot!!.findViewById(R.id.tvCollectNum)!!
        tvlikeNum = coverViewRoot!!.findViewById(R.id.tvlikeNum)!!
        imgCollect = coverViewRoot!!.findViewById(R.id.imgCollect)!!
        imglike = coverViewRoot!!.findViewById(R.id.imglike)!!
        var rlike: FrameLayout = coverViewRoot!!.findViewById(R.id.rllike)!!
        var rlmodel  : FrameLayout = coverViewRoot!!.findViewById(R.id.rlCollect)!!
        var rlEqualizer : RelativeLayout = coverViewRoot!!.findViewById(R.id.rlEqualizer)!!
        flEvaluate = coverViewRoot!!.findViewById(R.id.flEvaluate)!!
        var rlMoreFun : RelativeLayout = coverViewRoot!!.findViewById(R.id.rlMoreFun)!!

        tvSingerName = lyricViewRoot!!.findViewById(R.id.tvSingerName)!!
        lyric = lyricViewRoot!!.findViewById(R.id.lyric)
        tvUploadLrc = lyricViewRoot!!.findViewById(R.id.tvUploadLrc)
        tv1 = lyricViewRoot!!.findViewById(R.id.tv1)
        // Picks the same cover view that updateNowPlaying makes visible, so the animator spins the
        // one on screen.
        var isresulting = if (!TextUtils.isEmpty(MyApp.getUserBean()?.playerBackground)){
            imgCover
        }else{
            imgCover1
        }
        // Until this line coverAnimator is null. updatePlayStatus passes it to
        // AnimUtils.updateAnimStatus to start or pause the spin.
        coverAnimator = AnimUtils.initAnim(isresulting)
        initLyric(lyric)
        vList.add(coverViewRoot)
        vList.add(lyricViewRoot)
        // A RESULT_OK result with a non-empty "comment" extra is added as a danmaku right away, so
        // the new comment appears without reloading the list. Any other result is ignored.
        initRegisterForResult(object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult?) {
                result?.let {
                    if (it.resultCode == RESULT_OK) {
                        val intent = it.data
                        val comment = intent?.getStringExtra("comment")
                        comment?.let {
                            if (!TextUtils.isEmpty(it)){
                                // Uses the same DanmakuBean arguments as CommentDanmakuTask, apart
                                // from the text.
                                val bean = DanmakuBean(it, 0, 0f, 0f, 0, true, 0, 0f)
                                danmakuView.addDanmaku(bean)
                            }
                        }

                    }
                }
            }
        })
        // Toggles the together popup and then passes it musicData either way. This view is shown
        // only by updateNowPlaying, which sets musicData first.
        tvtogether.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                if (PopupMusicTogether != null) {
                    if (PopupMusicTogether!!.isShowing()) {
                        PopupMusicTogether!!.dismiss()
                    } else {
                        PopupMusicTogether!!.showPopupWindow()
                    }
                }
                PopupMusicTogether?.updateData(musicData!!)
            }

        })
        // Collect toggle: a sheet value of 1 removes the track from the sheet, and any other value
        // adds it. Each success calls updateExperience, which flips the icon and adjusts the count
        // locally.
        rlmodel.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                PlayerManager.getPlayingMusic()
                if (musicData?.sheet == 1) {
                    delToSheet()
                } else {
                    addToSheet(musicId ?: "")
                }
            }

        })
        // Like toggle: only the request is sent. Its success handler is empty, so imglike and
        // tvlikeNum are left unchanged here.
        rlike.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                delToLiked()
            }

        })
        rlEqualizer.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                startActivity(EqualizerActivity::class.java)
            }

        })

        popupRecomList =
            PopupRecomList(
                this@MusicDetailActivity,
                0,
                ScreenUtils.getScreenHeight() / 2
            )
        // Toggles the comment popup, passing the track id and 1 before each show.
        flEvaluate.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                if (popupRecomList != null) {
                    if (popupRecomList!!.isShowing()) {
                        popupRecomList!!.dismiss()
                    } else {
                        popupRecomList!!.setdynamicId(musicData?.id.toString(),1)
                        popupRecomList!!.showPopupWindow()
                    }
                }
            }

        })
        // The comment popup reports 1 after a change, and only the comment count is then fetched
        // again.
        popupRecomList?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                if (t != null && t == 1) {//刷新评论数
                    musicDetail2()
                }
            }
        }
        // Tracks of type "1" open the share/collect menu. All others open the detail menu, which
        // is loaded with musicData before it is shown.
        rlMoreFun.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                if (musicData?.type == "1"){
                    if (popupShareCollect != null) {
                        if (popupShareCollect!!.isShowing()) {
                            popupShareCollect!!.dismiss()
                        } else {
                            popupShareCollect!!.showPopupWindow()
                        }
                    }
                }else{
                    if (popupMusicDetail != null) {
                        if (popupMusicDetail!!.isShowing()) {
                            popupMusicDetail!!.dismiss()
                        } else {
                            popupMusicDetail!!.updateInfo(musicData)
                            popupMusicDetail!!.showPopupWindow()
                        }
                    }
                }
            }

        })
        // Hands the current track to PlayObjUtils.getPlay with "10" and an MvPlayCallback for this
        // activity. The button is visible only when the track has an mvId.
        tvMv.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                PlayObjUtils.getPlay(musicData,"10",MvPlayCallback(this@MusicDetailActivity))
            }
        })
        // Opens CreatingLyricsActivity with the singer and track ids. The button is shown only
        // when the track has no lyric text (see handler).
        tvUploadLrc.setOnClickListener(object : IClickListener{
            override fun onClickView(view: View?) {
                var bundle = Bundle()
                bundle.putString("singerId",musicData?.singerId)
                bundle.putString("musicId",musicData?.id.toString())
                startActivity(CreatingLyricsActivity::class.java,bundle)
            }
        })

        findViewById<CustomViewPager>(R.id.vPager).setAdapter(MyPagerAdapter(vList))
        findViewById<CustomViewPager>(R.id.vPager).setPageTransformer(false, ZoomOutTranformer())
        // With two pages and an offscreen limit of 2, both pages stay instantiated.
        // MyPagerAdapter, which defines no destroyItem, is therefore never asked to remove one.
        findViewById<CustomViewPager>(R.id.vPager).setOffscreenPageLimit(2)
        findViewById<CustomViewPager>(R.id.vPager).setCurrentItem(0)
        findViewById<CustomViewPager>(R.id.vPager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            }
        )
    }

    /**
     * Handles the control buttons wired in initData. The play list popup is refreshed with
     * updatePosition before each show, and the mode button cycles the play mode.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {     //关闭页面
                finish()
            }
            R.id.imgPlayPause -> {  //播放 暂停
                PlayerManager.playPause()
            }
            R.id.rlMusicList -> {  //音乐列表
                if (popupMusicList != null) {
                    if (popupMusicList!!.isShowing()) {
                        popupMusicList!!.dismiss()
                    } else {
                        popupMusicList!!.updatePosition()
                        popupMusicList!!.showPopupWindow()
                    }
                }
            }
            R.id.rlMode -> {  //播放模式
                updatePlayMode(true)
            }
            R.id.rlLast -> {  //上一曲
                PlayerManager.prev()
            }
            R.id.rlNext -> {   //下一曲
                PlayerManager.next()
            }
        }
    }

    /**
     * Positions and durations are in milliseconds, as the seek bar and DateUtils.toMinute use
     * them. The duration becomes the seek bar maximum on every tick, so it follows the track as it
     * changes.
     */
    override fun onProgressUpdate(position: Long, duration: Long) {
        findViewById<SeekBar>(R.id.seekBar).max = duration.toInt()
        findViewById<SeekBar>(R.id.seekBar).progress = position.toInt()
        lyric.setCurrentTimeMillis(position)
        findViewById<TextView>(R.id.tvCurrentTime).text = DateUtils.toMinute(position)
        findViewById<TextView>(R.id.tvTotalTime).text = DateUtils.toMinute(duration)

        // 每次进度变化时，根据当前播放位置更新逐句歌词
        updateLyricScrollerByPosition(position)

    }

    /**
     * Selects the last line whose start is at or before the position, by a linear scan over all
     * lines. For starts 0, 5000 and 9000 at position 7000, the current line is index 1, the
     * previous is 0 and the next is 2. At 9500 the next line is out of range and stays empty. The
     * method returns without changes while no lyrics are parsed or the line list is null or empty.
     */
    private fun updateLyricScrollerByPosition(positionMs: Long) {
        val info = currentLyricInfo ?: return
        val lines = info.songLines ?: return
        if (lines.isEmpty()) return

        // 找到当前行索引：最后一个 start <= 当前时间 的歌词
        var currentIndex = -1
        for (i in lines.indices) {
            if (lines[i].start <= positionMs) {
                currentIndex = i
            }
        }
        // Before the first line's start nothing matches. The first line is then shown as current
        // with an empty previous line.
        if (currentIndex < 0) currentIndex = 0

        val prevIndex = currentIndex - 1
        val nextIndex = currentIndex + 1

        // 上一句：仅当索引有效，否则留空
        lyricLinePrev.text = if (prevIndex in lines.indices) {
            // A null line content becomes an empty string, and surrounding whitespace is trimmed.
            val text = lines[prevIndex].content ?: ""
            text.trim()
        } else {
            ""
        }
        // 当前句
        lyricLineCurr.text = if (currentIndex in lines.indices) {
            (lines[currentIndex].content ?: "").trim()
        } else {
            ""
        }
        // 下一句：仅当索引有效，否则留空
        lyricLineNext.text = if (nextIndex in lines.indices) {
            (lines[nextIndex].content ?: "").trim()
        } else {
            ""
        }
    }

    /**
     * A mode change made elsewhere only refreshes the icon, without cycling the mode again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPlayModeChangedEvent(event: PlayModeEvent) {
        updatePlayMode(false)
    }

    /**
     * EventBus entry point, delivered on the main thread. It forwards to the private Boolean
     * overload of the same name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updatePlayStatus(event: StatusChangedEvent) {
        updatePlayStatus(event.isPlaying)
    }
    /**
     * When a different track starts, the page switches to it: it takes the stored play position
     * and fetches the new details, whose success binds the views once more. The event's track is
     * bound at once in the meantime. A null track leaves the views as they are.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMetaChangedEvent(event: MetaChangedEvent) {
        val music = event.music
        if (music != null && music.id.toString() != musicId) {  // 换歌了：本页跟着正在播放的歌，取它的详情
            musicId = music.id.toString()
            musicPosition = SPUtils.getPlayPosition()
            musicDetail()
        }
        updateNowPlaying(music)
    }
    private var coverAnimator: ObjectAnimator? = null
    /**
     * Binds a track to every view: the icons, the titles chosen by app language, the next-track
     * name, the counters and the images. It ends by starting a lyric fetch, so each call reloads
     * lyrics. A null track changes nothing.
     */
    fun updateNowPlaying(music: Music?) {
        if (music != null) {
            musicData = music
            popupMusicList?.updatePosition()  //更新当前播放的音乐
            // Tracks of type "1" hide the comment entry.
            if (musicData!!.type == "1"){
                flEvaluate.visibility = View.GONE
            }else{
                flEvaluate.visibility = View.VISIBLE
            }
            // A sheet value of 1 shows the collected icon, and an isLiked value of 1 shows the
            // liked icon. Any other value, including null, shows the plain icon.
            if (musicData!!.sheet != 1){
                Glide.with(this).load(R.mipmap.ic_recom_collectn).into(imgCollect)
            }else{
                Glide.with(this).load(R.mipmap.ic_recom_collect).into(imgCollect)
            }
            if (musicData!!.isLiked != 1){
                Glide.with(this).load(R.mipmap.ic_recom_liken).into(imglike)
            }else{
                Glide.with(this).load(R.mipmap.ic_recom_like).into(imglike)
            }
            var user = MyApp.getUserBean()
            // The playerBackground test matches the one in initViewPager, so the visible cover is
            // the one being animated.
            if (!TextUtils.isEmpty(user?.playerBackground)){
                imgCover?.visibility = View.VISIBLE
                iv_bg.visibility = View.VISIBLE
                imgCover1?.visibility = View.GONE
            }else{
                imgCover1?.visibility = View.VISIBLE
                imgCover?.visibility = View.GONE
                iv_bg.visibility = View.GONE
            }
            findViewById<TextView>(R.id.tvCurrentTime).text = String.format("%s", DateUtils.toMinute(0L))
            // The track time is in seconds and is scaled to milliseconds. A time of 215 gives
            // 215000 before formatting.
            findViewById<TextView>(R.id.tvTotalTime).text = String.format("%s", DateUtils.toMinute(music.time * 1000L))
            // In the Zw branch the next track's nameZw is preferred, with its name as fallback.
            // The other branches use nextNameEn, which is the plain name.
            var nextMusic = PlayerManager.nextMusic
            var nextName: String? = ""
            if (nextMusic?.nameZw != null){
                nextName = nextMusic.nameZw
            }else{
                nextName = PlayerManager.nextMusic?.name
            }
            var nextNameEn = PlayerManager.nextMusic?.name
            // The together label is hidden by default and shown only when a track lists at least
            // one co-singer.
            tvtogether.visibility = View.GONE
            if (AppUtils.isZw()) {
                findViewById<TextView>(R.id.tvTitle).text = music.nameZw ?: music.name
                tvMusicTitle.text = music.nameZw ?: music.name
                tvSinger.text    = music.singerNameZw ?: music.singerName
                tvSingerName.text = music.singerNameZw ?: music.singerName
                if (music.togetherSingerNameZws != null){
                    if (music.togetherSingerNameZws!!.size>0){
                        // Joins the co-singers with slashes, so A, B and C give "A/B/C".
                        var singerName = "";
                        for ( s in music.togetherSingerNameZws ?: listOf()){
                            singerName = if (TextUtils.isEmpty(singerName)) {
                                singerName + s
                            }else{
                                "$singerName/$s"
                            }

                        }
                        tvtogether.visibility = View.VISIBLE
                        tvtogether.text   = AppUtils.getString(R.string.tips_together) + " : " + singerName
                    }
                }
                // Builds the label text, then " - ", then the next name. With no next track the
                // name part is empty.
                tvNextName.text = String.format(AppUtils.getString(R.string.alert_next_info) + " - %s", if (nextName != null) nextName else "")
            }else if (AppUtils.isEn()){
                // In English the toolbar prefers a non-empty nameEn, while the cover title and
                // singer keep the plain name.
                findViewById<TextView>(R.id.tvTitle).text =
                    if (!TextUtils.isEmpty(music.nameEn)) music.nameEn else music.name
                tvMusicTitle.text = music.name
                tvSinger.text    = music.singerName
                tvSingerName.text = music.singerName
                tvNextName.text = String.format(AppUtils.getString(R.string.alert_next_info) +" - %s", nextNameEn ?: "")
                if (music.togetherSingerNames != null){
                    if (music.togetherSingerNames!!.size>0){
                        var singerName = "";
                        for ( s in music.togetherSingerNames ?: listOf()){
                            singerName = if (TextUtils.isEmpty(singerName)) {
                                singerName + s
                            }else{
                                "$singerName/$s"
                            }
                        }
                        tvtogether.visibility = View.VISIBLE
                        tvtogether.text   = AppUtils.getString(R.string.tips_together) + " : " + singerName
                    }
                }
            }else {
                findViewById<TextView>(R.id.tvTitle).text = music.name
                tvMusicTitle.text = music.name
                tvSinger.text    = music.singerName
                tvSingerName.text = music.singerName
                tvNextName.text = String.format(AppUtils.getString(R.string.alert_next_info) +" - %s", nextNameEn ?: "")
                if (music.togetherSingerNames != null){
                    if (music.togetherSingerNames!!.size>0){
                        var singerName = "";
                        for ( s in music.togetherSingerNames ?: listOf()){
                            singerName = if (TextUtils.isEmpty(singerName)) {
                                singerName + s
                            }else{
                                "$singerName/$s"
                            }
                        }
                        tvtogether.visibility = View.VISIBLE
                        tvtogether.text   = AppUtils.getString(R.string.tips_together) + " : " + singerName
                    }
                }
            }
            if (!TextUtils.isEmpty(music.mvId)){
                tvMv.visibility = View.VISIBLE
            }else{
                tvMv.visibility = View.GONE
            }
            // A null count is shown as "0".
            tvRecomNum.text = String.format("%s", if (musicData!!.commentNum != null) musicData!!.commentNum.toString() else "0")
            tvCollectNum.text = String.format("%s", if (musicData!!.collectCount != null) musicData!!.collectCount.toString() else "0")
            tvlikeNum.text = String.format("%s", if (musicData!!.likeCount != null) musicData!!.likeCount.toString() else "0")
            // Both the blurred backdrop and the cover use musicImg, falling back to img.
            val cover = music.musicImg ?: music.img
            ImageLoader.showBlur(cover, findViewById(R.id.imgBg))
            ImageLoader.showImage(this@MusicDetailActivity, music.musicImg ?: music.img, if (!TextUtils.isEmpty(MyApp.getUserBean()?.playerBackground)){imgCover}else{imgCover1})
            // Without a bjimg the background uses a bundled image.
            if (!TextUtils.isEmpty(music.bjimg)){
                ImageLoader.showImage(this@MusicDetailActivity, music.bjimg, iv_bg)
            }else{
                ImageLoader.showImage(this@MusicDetailActivity, R.mipmap.ic123123, iv_bg)
            }
            downloadLRC(music)
        }
    }

    /**
     * Sets the play/pause icon and starts or pauses the cover spin through AnimUtils with the
     * animator created in initViewPager.
     */
    private fun updatePlayStatus(isPlay: Boolean) {
        if (isPlay) {
            findViewById<ImageView>(R.id.imgPlayPause).setImageResource(R.mipmap.btn_pause)
        } else {
            findViewById<ImageView>(R.id.imgPlayPause).setImageResource(R.mipmap.btn_play)
        }
        AnimUtils.updateAnimStatus(isPlay, coverAnimator)
    }

     /**
      * true cycles the mode through PlayQueueManager and shows the id it returns, and false reads
      * the current id. Ids 0, 1 and 2 each pick an icon, and any other id leaves the icon
      * unchanged.
      */
     fun updatePlayMode(isChange: Boolean) {
        var playModeId = PlayQueueManager.getPlayModeId()
        if (isChange) {
            playModeId = PlayQueueManager.updatePlayMode()
        }
        when (playModeId) {
            0 -> {
                findViewById<ImageView>(R.id.imgMode).setImageResource(R.mipmap.icon_sxbf_2)
            }
            1 -> findViewById<ImageView>(R.id.imgMode).setImageResource(
                R.mipmap.icon_dqxh_1
            )
            2 -> findViewById<ImageView>(R.id.imgMode).setImageResource(
                R.mipmap.icon_sjbf_1
            )
        }
    }

    /**
     * Sets the lyric view's text size, highlight colour and touch support. Its player-click
     * listener ignores both arguments, so tapping a line does nothing here.
     */
    private fun initLyric(mLrcView: LyricView?) {
        if (mLrcView != null) {
            mLrcView.setTextSize(13)
        }
        if (mLrcView != null) {
            mLrcView.setHighLightTextColor(
                ContextCompat.getColor(this, R.color.green2))
        }
        if (mLrcView != null) {
            mLrcView.setTouchable(true)
        }
        if (mLrcView != null) {
            mLrcView.setOnPlayerClickListener { _, _ -> }
        }
    }

    /**
     * Main-thread handler for message 0, sent after DownloadLRCTask stores lrcContent. Empty text
     * shows the upload prompt and hides both lyric displays. Otherwise it shows the lyric view,
     * parses the lines for the scroller and fills the scroller from the current position at once,
     * without waiting for the next tick. Other message codes are ignored, and false is returned.
     */
    val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 0) {
            if (TextUtils.isEmpty(lrcContent)) {
                lyric.visibility = View.GONE
                tvUploadLrc.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE
                currentLyricInfo = null
                lyricScrollerContainer.visibility = View.GONE
            } else {
                lyric.visibility = View.VISIBLE
                tvUploadLrc.visibility = View.GONE
                tv1.visibility = View.GONE
            }
            lyric.setLyricContent(lrcContent)

            if (!TextUtils.isEmpty(lrcContent)) {
                currentLyricInfo = LyricParseUtils.setLyricResource(lrcContent)
                lyricScrollerContainer.visibility = View.VISIBLE
                // 切换到新歌词时，根据当前进度立即刷新一次逐句歌词
                updateLyricScrollerByPosition(PlayerManager.getCurrentPosition())
            } else {
                currentLyricInfo = null
                lyricScrollerContainer.visibility = View.GONE
            }
        }
        false
    }
    /**
     * Does its work in init and is built on an IO thread. A lrc value starting with "http" is
     * downloaded, and any failure gives empty text. Other non-null values are used as the lyric
     * text itself, and a null lrc gives empty text. The result is applied on the main thread only
     * if musicData still has this track's id, so a late download for an earlier track cannot
     * replace the current lyrics.
     */
    private class DownloadLRCTask(music: Music, context: MusicDetailActivity) {
        init {
            val result = music.lrc?.let { if (it.startsWith("http")) runCatching { java.net.URL(it).readText() }.getOrNull() else it }
            val content = if (!TextUtils.isEmpty(result)) result ?: "" else ""
            context.handler.post {
                if (context.musicData?.id == music.id) {
                    context.lrcContent = content
                    context.handler.sendEmptyMessage(0)
                }
            }
        }
    }

    /**
     * Runs in ioScope, which onDestroy cancels.
     */
    private fun downloadLRC(m: Music) {
        ioScope.launch(Dispatchers.IO) {
            DownloadLRCTask(m,this@MusicDetailActivity)
        }
    }

    /**
     * Copies detail fields from temp into toEdit, null values included. The six audio and local
     * URL fields are copied only when temp's value is non-empty, so a URL the entry already has is
     * kept when the detail lacks it. The id is not copied, because callers use it to match
     * entries.
     */
    private  fun updateMusicFields(toEdit: Music, temp: Music) {
        toEdit.name            = temp.name
        toEdit.nameZw          = temp.nameZw
        toEdit.nameEn          = temp.nameEn
        toEdit.singerName      = temp.singerName
        toEdit.singerNameZw    = temp.singerNameZw
        toEdit.musicName       = temp.musicName
        toEdit.musicNameZw     = temp.musicNameZw
        toEdit.album           = temp.album
        toEdit.albumZw         = temp.albumZw
        toEdit.singerId        = temp.singerId
        toEdit.albumId         = temp.albumId
        toEdit.trackNumber     = temp.trackNumber
        toEdit.time            = temp.time
        toEdit.isLove          = temp.isLove
        toEdit.isOnline        = temp.isOnline

        if (!TextUtils.isEmpty(temp.music))        toEdit.music        = temp.music
        if (!TextUtils.isEmpty(temp.musicHd))      toEdit.musicHd      = temp.musicHd
        if (!TextUtils.isEmpty(temp.musicMaster))  toEdit.musicMaster  = temp.musicMaster
        if (!TextUtils.isEmpty(temp.toneQuality))  toEdit.toneQuality  = temp.toneQuality
        if (!TextUtils.isEmpty(temp.musicLocalUrl))toEdit.musicLocalUrl= temp.musicLocalUrl
        if (!TextUtils.isEmpty(temp.localUrl))     toEdit.localUrl     = temp.localUrl

        toEdit.lrc            = temp.lrc
        toEdit.lrcLocalUrl    = temp.lrcLocalUrl
        toEdit.lrcZw          = temp.lrcZw
        toEdit.lrcZWLocalUrl  = temp.lrcZWLocalUrl
        toEdit.priceType      = temp.priceType
        toEdit.mv             = temp.mv
        toEdit.mvFile         = temp.mvFile
        toEdit.mvId           = temp.mvId
        toEdit.musicImg       = temp.musicImg
        toEdit.coverBig       = temp.coverBig
        toEdit.coverSmall     = temp.coverSmall
        toEdit.img            = temp.img
        toEdit.bjimg          = temp.bjimg
        toEdit.bgimg          = temp.bgimg
        toEdit.fileName       = temp.fileName
        toEdit.fileSize       = temp.fileSize
        toEdit.year           = temp.year
        toEdit.videoUrl       = temp.videoUrl
        toEdit.date           = temp.date
        toEdit.delStatus      = temp.delStatus
        toEdit.countNum       = temp.countNum
        toEdit.playNum        = temp.playNum
        toEdit.musicNum       = temp.musicNum
        toEdit.songNum        = temp.songNum
        toEdit.buyNum         = temp.buyNum
        toEdit.singerImg      = temp.singerImg
        toEdit.singerHeadImg  = temp.singerHeadImg
        toEdit.des            = temp.des
        toEdit.desZw          = temp.desZw
        toEdit.commentNum     = temp.commentNum
        toEdit.collectCount   = temp.collectCount
        toEdit.likeCount      = temp.likeCount
        toEdit.recordType     = temp.recordType
        toEdit.price          = temp.price
        toEdit.albumPrice     = temp.albumPrice
        toEdit.collect        = temp.collect
        toEdit.sheet          = temp.sheet
        toEdit.isLiked        = temp.isLiked
        toEdit.play           = temp.play
        toEdit.ad             = temp.ad
        toEdit.isInFavoriteSheet = temp.isInFavoriteSheet
        toEdit.adVideo        = temp.adVideo
        toEdit.file           = temp.file
        toEdit.createTime     = temp.createTime
        toEdit.intro          = temp.intro
        toEdit.introZw        = temp.introZw
        toEdit.albumName      = temp.albumName
        toEdit.albumNameZw    = temp.albumNameZw
        toEdit.publishTime    = temp.publishTime
        toEdit.musicId        = temp.musicId
        toEdit.follow         = temp.follow
        toEdit.type           = temp.type
    }
    private var popupShare : PopupShare2? = null
    private var popupShareCollect : PopupShareCollect? = null
    private var popupMusicList: PopupMusicList? = null
    private var popupRecomList: PopupRecomList? = null
    /**
     * Loads the details for musicId. On success, queue entries with the same id are updated. If
     * that track is already the playing one, it is resumed when paused; otherwise it is played at
     * musicPosition, or appended and played at 0 when the position is -1. The list popup, the
     * views and the first comment page then refresh. On failure the track is looked up in the
     * local database and played unless it is already playing, and the message is shown.
     */
    private fun musicDetail() {
        val observable = HttpManager.request().getMusicDetail(musicId?:"")
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<Music>>() {
            override fun onSuccess(t: ResultBean<Music>) {
                // Results arriving after the page starts closing are dropped before they touch
                // views or playback.
                if (isFinishing) {
                    return
                }
                if (t.isSuccess) {
                    var music = t.data
                    if (music != null) {
                        for (temp in PlayerManager.getPlayList()) {
                            if (temp.id == music.id) {
                                updateMusicFields(temp, music)
                                FloatWindowManager.updateStatus(PlayerManager.isPlaying)
                            }
                        }
                        if (PlayerManager.getPlayingMusic() != null && PlayerManager.getPlayingMusic()!!
                                .id == music.id) {
                            if (!PlayerManager.isPlaying) {
                                PlayerManager.playPause()
                            }
                        } else {
                            if (musicPosition == -1) {
                                musicPosition = 0
                                PlayQueueLoader.addQueue(music)
                            }
                            PlayerManager.play(musicPosition)
                        }
                        if (popupMusicList != null) {
                            popupMusicList!!.addAll()
                        }
                        updateNowPlaying(music)
                        // false resets the shared page counter to 1.
                        commentList(false)
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(msg: String?) {
                // An id that does not parse as a number is looked up as 0.
                val music = DBMusicUtils.query(musicId?.toLongOrNull() ?: 0L)
                if (music != null) {
                    if (PlayerManager.getPlayingMusic() != null && PlayerManager.getPlayingMusic()!!
                            .id == music.id
                    ) {
                        // 如果歌曲正在播放，什么都不做
                    } else {
                        PlayerManager.play(musicPosition)
                    }
                }
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Fetches the same details again but refreshes only the comment count, after the comment popup
     * reports a change. Failures are ignored.
     */
    private fun musicDetail2() {
        val observable = HttpManager.request().getMusicDetail(musicId ?: "")
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<Music>>() {
            override fun onSuccess(t: ResultBean<Music>) {
                if (t.isSuccess) {
                    var music = t.data
                    if (music != null) {
                        tvRecomNum.text = String.format("%s", if (music.commentNum != null) music.commentNum.toString() else "0")
                    }
                }
            }
            override fun onFailed(msg: String?) {}
        })
    }

    /**
     * Undoes the registrations made in initView and cancels the lyric download scope.
     */
    override fun onDestroy() {
        super.onDestroy()
        ioScope.cancel()
        PlayerService.removeProgressListener(this)
        EventBus.getDefault().unregister(this)
    }

    /**
     * Adds a track to the sheet. On success it updates the collect icon and count through
     * updateExperience called directly, with false marking a collect rather than an un-collect.
     * Failures show the server message.
     */
    private fun addToSheet(id : String){
        val observable = HttpManager.request().addToSheet(id,null)
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<String>>() {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) updateExperience(MessageBean("notification_update_collect", false, id))
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Removes the track from the sheet. On success it calls updateExperience with true, which
     * clears the icon and decreases the count.
     */
    private fun delToSheet(){
        val observable = HttpManager.request().delToSheet(musicId ?: "",null)
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<String>>() {
            override fun onSuccess(t: ResultBean<String>) {
                if (t.isSuccess) updateExperience(MessageBean("notification_update_collect", true, musicId ?: ""))
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }

    /**
     * Sends the like request for musicId. Success changes nothing on screen, and failure shows the
     * message.
     */
    private fun delToLiked(){
        val observable = HttpManager.request().updatemusiclike(musicId ?: "")
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<String>>() {
            override fun onSuccess(t: ResultBean<String>) {
            }

            override fun onFailed(msg: String?) {
                ToastUtils.showShort(msg)
            }
        })
    }
    /**
     * SupervisorJob keeps one failed lyric coroutine from cancelling the others. Dispatchers.IO
     * keeps the blocking URL read off the main thread.
     */
    private var ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The page number is kept in the shared PageBean.defNum: false resets it to 1, and true moves
     * to the next page. Comments of type "0" for the current track are requested with
     * PageBean.defSize per page. A successful page is turned into danmaku on the main thread.
     */
    private fun commentList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.defNum = ++PageBean.defNum
        } else {
            PageBean.defNum = 1
        }
        val observable = HttpManager.request().getCommentList("0",musicData?.id?.toString() ?: "",PageBean.defNum.toString(),PageBean.defSize.toString())
        HttpRequest.send(observable, object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                    if (this@MusicDetailActivity.isFinishing) {
                        return
                    }
                    if (t.isSuccess) {
                        val list = t.data?.list
                        danmakuView.post {
                            GlobalScope.launch(Dispatchers.Main) {
                                CommentDanmakuTask(list,this@MusicDetailActivity)
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    ToastUtils.showShort(msg)
                }
            })
    }
    /**
     * Does its work in init on the main thread. A null list leaves danmList as it was. Otherwise
     * danmList is rebuilt with one danmaku per comment, each from the comment's content as text,
     * and all of them are added to danmakuView. Only danmList is cleared; danmaku already in the
     * view are not removed here.
     */
    private class CommentDanmakuTask(list : List<ForumBean>?,context: MusicDetailActivity) {
        init {
            list?.let {
                context.danmList.clear()
                for (e in it){
                    val bean = DanmakuBean(e.content.toString(),0,  0f, 0f, 0, true, 0,0f)
                    context.danmList.add(bean)
                }
                context.danmList.forEach { context.danmakuView.addDanmaku(it) }
            }
        }
    }
    /**
     * Serves the prebuilt pages from the shared list. instantiateItem adds the page view and
     * returns that same view as the key, which isViewFromObject then compares against.
     */
    inner class MyPagerAdapter(views : ArrayList<View>) : PagerAdapter() {
        private var viewList: ArrayList<View> = ArrayList()

        init {
            viewList = views
        }

        override fun isViewFromObject(view: View, any: Any) = view == any

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            container.addView(viewList.get(position))
            return viewList.get(position)
        }

        override fun getCount() = viewList.size
    }

    /**
     * Applies a collect change locally for "notification_update_collect" messages, whether they
     * come through EventBus or from addToSheet and delToSheet. A count of 10 becomes 11 on collect
     * or 9 on un-collect, and the label shows the new value. A null count is left unchanged, and
     * other message types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateExperience(event: MessageBean) {
        event.let { msg ->
            // 音乐详情页本地收藏/取消收藏事件：left=true 为取消收藏，=false 为收藏
            if (msg.data == "notification_update_collect") {
                val left = msg.isLove == true
                if (left) {
                    // 取消收藏：播放控制页爱心置灰，收藏数-1
                    musicData?.sheet = 0
                    Glide.with(this).load(R.mipmap.ic_recom_collectn).into(imgCollect)
                    musicData?.collectCount?.let { musicData?.collectCount = it - 1 }
                    tvCollectNum.text = musicData?.collectCount.toString()
                } else {
                    // 收藏：播放控制页爱心点亮，收藏数+1
                    musicData?.sheet = 1
                    Glide.with(this).load(R.mipmap.ic_recom_collect).into(imgCollect)
                    musicData?.collectCount?.let { musicData?.collectCount = it + 1 }
                    tvCollectNum.text = musicData?.collectCount.toString()
                }
            }
        }
    }
}
