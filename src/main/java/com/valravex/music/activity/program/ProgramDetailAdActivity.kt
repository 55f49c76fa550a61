/*
 * Shows one program's detail page: a video player that plays the program's items in order, a
 * horizontal strip of those items, a recommended list and a paged comment list. initView wires the
 * views and adapters, then fetches the detail; updateInfo fills the lists, resolves the current
 * item's playable path and only then calls initVideo to configure the player. The index
 * programPage is shared state: it marks the highlighted strip item, picks which file auto-advance
 * and item clicks resolve, and picks which item id the play-count requests report. isUpdate makes
 * the paid play count fire at most once per loaded item.
 */
package com.valravex.music.activity.program

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.detail.EvaluateListActivity
import com.valravex.music.adapter.EvaluateListAdapter
import com.valravex.music.adapter.ProgramListAdapter
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.ImplVideoAllCallBack
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.FileUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_program_detail_ad.*

class ProgramDetailAdActivity : BaseActivity(), IClickListener {
    // Detail returned by the server. initVideo takes its img as the thumbnail, and the share popup
    // and collect action send it.
    var programData: Music? = null
    val evaluateList = arrayListOf<ForumBean>()
    val programList = arrayListOf<Music>()
    private var programId = ""
    // Index into programList of the item being played and highlighted. It starts at 0, and both
    // row clicks and auto-completion move it.
    var programPage = 0
    private var mvMargin = 0
    private var popupShare: PopupShare2? = null
    private var programAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    var mvLikeAdapter: ProgramListAdapter? = null
    lateinit var evaluateAdapter: EvaluateListAdapter
    val likeList = arrayListOf<Music>()

    private var orientationUtils: OrientationUtils? = null
    private var optionBuilder: GSYVideoOptionBuilder? = null
    var videoUrl = ""
    private var adUrl = ""
    private val videoUrlTest = "https://nie.v.netease.com/r/video/20190810/39d108cb-3a65-4036-a574-48dff2a8764e.mp4"
    private val adUrlTest = "http://7xjmzj.com1.z0.glb.clouddn.com/20171026175005_JObCxCE2.mp4"

    override fun layoutID(): Int = R.layout.activity_program_detail_ad

    // Runs before any data exists, so adapters are bound to the empty backing lists here and later
    // filled in place by updateInfo.
    override fun initView() {
        MyBarUtils.setTitleFL(this, false, titleView)
        isHindWin = true
        FloatWindowManager.hide()
        // A missing "id" extra leaves programId empty, and that empty value is still sent to the
        // detail and comment requests.
        if (intent.extras != null) {
            programId = intent.extras?.getString("id").orEmpty()
        }
        // The share popup is sized to the full app screen width and half that width in height.
        popupShare = PopupShare2(this, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth() / 2)
        orientationUtils = OrientationUtils(this, gsyPlayer)
        gsyPlayer.backButton.visibility = View.GONE
        // resolveByClick toggles the orientation first, so the isLand check below reads the state
        // after the toggle, and the window fullscreen starts only when that value is 0.
        gsyPlayer.fullscreenButton.setOnClickListener {
            //直接横屏
            orientationUtils?.resolveByClick()

            //第一个参数是否需要隐藏actionbar，第二个参数是否需要隐藏statusbar
            if (orientationUtils?.isLand == 0) {
                gsyPlayer.startWindowFullscreen(this, false, true)
            }
        }
        gsyPlayer.backButton.setOnClickListener { orientationUtils?.resolveByClick() }
        rvProgram.isNestedScrollingEnabled = false
        rvProgram.layoutManager = LinearLayoutManager(this@ProgramDetailAdActivity, LinearLayoutManager.HORIZONTAL, false)
        rvLike.isNestedScrollingEnabled = false
        rvLike.layoutManager = LinearLayoutManager(this@ProgramDetailAdActivity)
        rvEvaluate.isNestedScrollingEnabled = false
        rvEvaluate.layoutManager = LinearLayoutManager(this@ProgramDetailAdActivity)

        mvMargin = SizeUtils.dp2px(10f)
        // Each strip row is a fixed-width card whose square cover is 27% of the screen width, with
        // a 10dp right gap from mvMargin. On a 1080px-wide screen that gives a 291px-wide card
        // with a 291px square cover.
        programAdapter = BaseNotEmptyRecyclerAdapter(programList, R.layout.view_program_detail_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linProgram = viewHolder.getCurrentView(R.id.linProgram) as LinearLayout
                val imgLogo = viewHolder.getCurrentView(R.id.imgLogo) as RoundedImageView
                val imgLock = viewHolder.getCurrentView(R.id.imgLock) as ImageView
                val fl1 = viewHolder.getCurrentView(R.id.fl1) as FrameLayout
                val tvProgramName = viewHolder.getCurrentView(R.id.tvProgramName) as TextView
                val param = LinearLayout.LayoutParams((ScreenUtils.getScreenWidth() * 0.27).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                param.setMargins(0, 0, mvMargin, 0)
                linProgram.layoutParams = param
                fl1.layoutParams = LinearLayout.LayoutParams((ScreenUtils.getScreenWidth() * 0.27).toInt(), (ScreenUtils.getScreenWidth() * 0.27).toInt())
                ImageLoader.showImage(this@ProgramDetailAdActivity, programList[position].img, imgLogo)
                // The selected row is drawn green, and it also writes its localized name into the
                // activity's own header tvProgramName, reached through the this@ qualifier. The
                // row's local tvProgramName shadows that header view.
                if (programPage == position) {
                    tvProgramName.setTextColor(ContextCompat.getColor(this@ProgramDetailAdActivity, R.color.green))
                    if (AppUtils.isZw()) {
                        this@ProgramDetailAdActivity.tvProgramName.text = programList[position].nameZw ?: programList[position].name
                    } else if (AppUtils.isEn()) {
                        this@ProgramDetailAdActivity.tvProgramName.text = if (TextUtils.isEmpty(programList[position].nameEn)) programList[position].name else programList[position].nameEn
                    } else {
                        this@ProgramDetailAdActivity.tvProgramName.text = programList[position].name
                    }
                } else {
                    tvProgramName.setTextColor(ContextCompat.getColor(this@ProgramDetailAdActivity, R.color.black_333))
                }
                when {
                    // The localized name falls back to the plain name when the Zw name is null or
                    // the En name is empty. For example, nameEn "" with name "A" shows "A".
                    AppUtils.isZw() -> tvProgramName.text = programList[position].nameZw ?: programList[position].name
                    AppUtils.isEn() -> tvProgramName.text = if (TextUtils.isEmpty(programList[position].nameEn)) programList[position].name else programList[position].nameEn
                    else -> tvProgramName.text = programList[position].name
                }
                // A click makes this row current and redraws every row to move the highlight. The
                // file is resolved only when non-empty, and the callback object gets this
                // activity.
                linProgram.setOnClickListener {
                    programPage = position
                    programAdapter?.notifyDataSetChanged()
                    if (!TextUtils.isEmpty(programList[programPage].file))
                        PlayObjUtils.getDynamicPath(programList[programPage].file, ProgramDetailAdActivityInitViewOnItemViewBindingClosure3x1x1(this@ProgramDetailAdActivity))
                }
            }
        })
        rvProgram.adapter = programAdapter
        rvProgram.isFocusable = false
        mvLikeAdapter = ProgramListAdapter(this, likeList, true)
        rvLike.adapter = mvLikeAdapter
        rvLike.isFocusable = false
        evaluateAdapter = EvaluateListAdapter(this, evaluateList, 3)
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false
        // Pull-to-refresh reloads comments from page 1, and load-more asks for the next page.
        refresh.setOnRefreshListener { t -> commentList(false) }
        refresh.setOnLoadMoreListener { t -> commentList(true) }
        getProgrameDetail()
        // Only action id 4 submits the comment. Empty text shows a toast instead, and the listener
        // returns false in every case.
        editComment.setOnEditorActionListener { v, actionId, event ->
            if (actionId == 4) {
                val content = editComment.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return@setOnEditorActionListener false
                }
                submitComment(content)
            }
            false
        }
        // All five clicks go through onClickView, which tells them apart by view id.
        titleView.btnBack.setOnClickListener(this)
        imgShare.setOnClickListener(this)
        imgCollect.setOnClickListener(this)
        tvEvaluateMore.setOnClickListener(this)
        tvSend.setOnClickListener(this)
    }

    // Needs programData and a resolved videoUrl, so updateInfo calls it only after the dynamic
    // path comes back non-null.
    private fun initVideo() {

        val imageView = ImageView(this)
        // With no video URL yet, the image URL is used as the URL instead.
        if (TextUtils.isEmpty(videoUrl))
            videoUrl = programData?.img.orEmpty()
        ImageLoader.loadVideoImg(this, programData?.img ?: videoUrl, imageView)

        // The URL passes through FileUtils.getMusicProxyUrl, and cacheWithPlay is on. The builder
        // is kept in optionBuilder so playNext and auto-completion can rebuild the same setup.
        optionBuilder = GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(FileUtils.getMusicProxyUrl(videoUrl))
                .setCacheWithPlay(true)
                .setIsTouchWiget(true)
                .setRotateViewAuto(false)
                .setLockLand(true)
                .setAutoFullWithSize(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setSeekRatio(1f)
                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->

                }
        optionBuilder?.build(gsyPlayer)

        // The working progress listener is set on the player after build. When the formatted
        // position reads "00:10" and the item is paid (priceType 1), the paid play count is
        // reported once. isUpdate blocks repeats until the next item or detail load clears it.
        gsyPlayer.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
            if (DateUtils.toMinute(currentPosition) == "00:10" && !isUpdate) {
                if (programData?.priceType == 1) {

                    //更新收费播放量
                    isUpdate = true
                    updatePlayNum2()
                }
            }
        }

        gsyPlayer.setVideoAllCallBack(object : ImplVideoAllCallBack() {
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                // Moves to the next item. Going past the last one stops playback and rebuilds the
                // player with only a thumbnail, loaded from videoUrl. For example, with 3 items,
                // finishing index 2 gives 3, which is at least the size, so the player stops.
                programPage++
                if (programPage >= programList.size) {
                    gsyPlayer.release()
                    val imageView = ImageView(this@ProgramDetailAdActivity)
                    ImageLoader.loadVideoImg(this@ProgramDetailAdActivity, videoUrl, imageView)
                    optionBuilder?.setThumbImageView(imageView)?.build(gsyPlayer)
                    return
                }
                // For a next item that exists, the strip moves its highlight and scrolls to it,
                // and the item's file is resolved. The callback object gets this activity.
                programAdapter?.notifyDataSetChanged()
                rvProgram.smoothScrollToPosition(programPage)
                PlayObjUtils.getDynamicPath(programList[programPage].file, ProgramDetailAdActivityInitVideoOnAutoCompleteClosure3x1(this@ProgramDetailAdActivity))
            }

            // When preparation starts, PlayObjUtils.getPlay is called with the program and "1",
            // and the callback object gets this activity.
            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                super.onStartPrepared(url, *objects)
                PlayObjUtils.getPlay(programData, "1", ProgramDetailAdActivityInitVideoOnStartPreparedClosure3x1(this@ProgramDetailAdActivity))
            }
        })
    }

    override fun initData() {

    }

    // A reply arriving after the activity is finishing is ignored. A success clears isUpdate and
    // hands non-null data to updateInfo, and a failure shows the server or error message.
    private fun getProgrameDetail() {
        HttpRequest.send(HttpManager.request().getProgrameDetail(programId), object : BaseObservableSubscriber<ResultBean<Music?>>() {
            override fun onSuccess(t: ResultBean<Music?>) {
                if (isFinishing) return
                if (t.isSuccess()) {
                    isUpdate = false
                    t.data?.let { it ->
                        programData = it
                        updateInfo(it)
                    }
                } else
                    ToastUtils.showShort(t.msg)
            }

            override fun onFailed(t: String?) {
                ToastUtils.showShort(t)
            }
        })
    }

    // Unlike the strip rows, the header here uses nameZw without the fallback to name.
    private fun updateInfo(data: Music) {
        if (AppUtils.isZw()) {
            tvProgramName.text = data.nameZw
        } else if (AppUtils.isEn()) {
            tvProgramName.text = if (TextUtils.isEmpty(data.nameEn)) data.name else data.nameEn
        } else {
            tvProgramName.text = data.name
        }

        if (data.collect == 1)
            imgCollect.setImageResource(R.mipmap.icon_collected)
        else
            imgCollect.setImageResource(R.mipmap.icon_collect)
        // Runs only for a non-empty detailsList. The old items are replaced, and the program's img
        // is overwritten with the first item's img so the player thumbnail shows the first item.
        data.detailsList?.let {
            if (!it.isNullOrEmpty()) {
                programList.clear()
                programData?.img = it[0].img
                programList.addAll(it)
                // The file of the item at programPage is resolved. The result is written back into
                // the list and into videoUrl before initVideo, so later reads use the resolved
                // path, and a null result leaves the player unset.
                if (!TextUtils.isEmpty(programList[programPage].file))
                    PlayObjUtils.getDynamicPath(programList[programPage].file, object : OnCallback<String> {
                        override fun callback(t: String?) {
                            if (t != null) {
                                programList[programPage].file = t
                                videoUrl = t
                                initVideo()
                            }
                        }
                    })
                programAdapter?.notifyDataSetChanged()
            }
        }
        // A null recommendList keeps the previous recommendations, and an empty one clears them.
        data.recommendList?.let {
            likeList.clear()
            likeList.addAll(it)
            mvLikeAdapter?.notifyDataSetChanged()
        }

        tvTime.text = AppUtils.splitTime(data.createTime)
        // The play count is first formatted by AppUtils.formatPlayNum, then placed into the
        // localized template string.
        tvNumber.text = java.lang.String.format(resources.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(data.playNum))
        // Each detail load restarts the comments at page 1.
        commentList(false)
    }

    // Reports a play of the current item with "3" and the program's priceType, which is 0 when the
    // program is null. It throws if programList is empty.
    fun updatePlayNum() {
        val showType = programList[programPage].id.toString()
        val contType = programData?.priceType ?: 0
        HttpRequest.send(HttpManager.request().updatePlayNum(showType, "3", contType.toString()), ProgramDetailAdActivityUpdatePlayNumClosure())
    }

    // Set when the paid play count is sent, and cleared by a detail load or by playNext, so each
    // item reports at most once.
    private var isUpdate = false
    /**
     * 更新收费订阅播放量
     */
    private fun updatePlayNum2() {
        // Same request as updatePlayNum, but the price type is fixed at "1", matching the
        // priceType check in the progress listener.
        HttpRequest.send(HttpManager.request().updatePlayNum(programList[programPage].id.toString(), "3", "1"), ProgramDetailAdActivityUpdatePlayNum2Closure())
    }

    // The type and position values go unchanged to the callback object together with this
    // activity. Here the request itself sends only the id and "3".
    private fun collect(id: String, type: Int, position: Int) {
        HttpRequest.send(HttpManager.request().collect(id, "3"), ProgramDetailAdActivityCollectClosure(this, type, position))
    }

    // PageBean.defNum is shared page state, not a field of this activity. A refresh resets it to 1
    // and each load-more adds one, so a refresh followed by two load-mores asks for page 3. The
    // isLoad flag goes to the callback object.
    fun commentList(isLoad: Boolean) {
        if (isLoad)
            PageBean.defNum++
        else
            PageBean.defNum = 1
        HttpRequest.send(HttpManager.request().getCommentList("3", programId, PageBean.defNum.toString(), PageBean.defSize.toString()), ProgramDetailAdActivityCommentListClosure(isLoad, this))
    }

    // The comment is sent as a form map of the program id, type "3" and the trimmed text.
    private fun submitComment(content: String) {
        val map = HashMap<String, String>()
        map["fkId"] = programId
        map["type"] = "3"
        map["content"] = content
        HttpRequest.send(HttpManager.request().submitComment(map), ProgramDetailAdActivitySubmitCommentClosure(this))
    }

    // Clears the once-per-item play-count guard, then releases the player and rebuilds it from the
    // saved builder before setting up and starting the new URL.
    fun playNext(url: String) {
        isUpdate = false
        gsyPlayer.release()
        optionBuilder?.build(gsyPlayer)
        gsyPlayer.setUp(url, true, "")
        gsyPlayer.startPlayLogic()
    }

    // In landscape the player takes the whole screen and the title and bottom bar are hidden. In
    // any other orientation, the bars come back and the player returns to full width by 200dp.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        //如果旋转了就全屏
        if (orientationUtils?.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            gsyPlayer.backButton.visibility = View.VISIBLE
            titleView.visibility = View.GONE
            linBottom.visibility = View.GONE
            // 设置为全屏模式
            gsyPlayer.setIfCurrentIsFullscreen(true)
            gsyPlayer.layoutParams = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
        } else {
            gsyPlayer.backButton.visibility = View.GONE
            titleView.visibility = View.VISIBLE
            linBottom.visibility = View.VISIBLE
            // 退出全屏模式
            gsyPlayer.setIfCurrentIsFullscreen(false)
            gsyPlayer.layoutParams = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(200f))
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when the global GSY manager reports active playback, so a stopped or
        // unprepared player is left alone.
        if (gsyPlayer.currentPlayer != null && GSYVideoManager.instance()?.curPlayerManager != null && GSYVideoManager.instance()?.curPlayerManager?.isPlaying == true) {
            gsyPlayer.onVideoPause()
        }
    }

    // Releases the player and the orientation listener so neither outlives the activity.
    override fun onDestroy() {
        super.onDestroy()
        gsyPlayer.release()
        orientationUtils?.releaseListener()
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> finish()
            R.id.imgShare -> {
                if (popupShare?.isShowing == true)
                    popupShare?.dismiss()
                else {
                    popupShare?.updateData("1", programData)
                    popupShare?.showPopupWindow()
                }
            }
            // Collects with the program id, or the string "null" when no detail has loaded yet.
            R.id.imgCollect -> collect(programData?.id.toString(), 0, 0)
            R.id.tvSend -> {
                val content = editComment.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return
                }
                submitComment(content)
            }
            R.id.tvEvaluateMore -> {
                val bundle = Bundle()
                bundle.putInt("type", 3)
                bundle.putString("fkId", programId)
                startActivity(EvaluateListActivity::class.java, bundle)
            }
        }
    }

    // In fullscreen, Back rotates the screen back instead of leaving. Otherwise it finishes the
    // activity, and the key is consumed either way.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gsyPlayer.isIfCurrentIsFullscreen) {
                orientationUtils?.resolveByClick()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
