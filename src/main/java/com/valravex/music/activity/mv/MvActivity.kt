/*
 * Plays one MV whose id comes from the intent, then shows its details, a horizontal row of
 * recommended MVs and a paged comment list. initData reads the id, wires both RecyclerViews and
 * the listeners, and calls getMvDetail. On success, getMvDetail resolves a playable path through
 * PlayObjUtils and calls updateInfo, which fills the views, replaces likeList and reloads comments
 * through commentList. initVideo builds the player from adUrl, and isCompleteAd decides whether
 * the end of playback switches to videoUrl through playNext or just resets the player. mvId is
 * shared state: tapping a recommendation overwrites it, and the detail, comment, collect and
 * play-count requests all read it.
 */
package com.valravex.music.activity.mv

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.MyApp
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.detail.EvaluateListActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.adapter.EvaluateListAdapter
import com.valravex.music.bean.BaseBean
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
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_mv.*

class MvActivity : BaseActivity(), IClickListener {

    private var evaluateAdapter: EvaluateListAdapter? = null
    // True once no ad is left to play; onAutoComplete reads it to choose between switching to
    // videoUrl and resetting the player.
    private var isCompleteAd = false
    // Reset to false on each successful detail load and set true only after updatePlayNum(musicId)
    // succeeds, which stops further play-count requests from the 10-second check.
    private var isUpdate = false
    // Last detail loaded with data; null until getMvDetail succeeds.
    var music: Music? = null
    private var mvLikeAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    // Right margin in pixels between recommendation cards, computed from 10dp in initData.
    private var mvMargin: Int = 0
    // Kept so onAutoComplete and playNext can rebuild the player with the same options.
    private var optionBuilder: GSYVideoOptionBuilder? = null

    private var popupShare: PopupShare2? = null
    private var orientationUtils: OrientationUtils? = null

    var videoUrl = ""//视频源
    // When no ad is due, initVideo overwrites this with videoUrl, so the builder's single URL is
    // then the main video.
    var adUrl = ""//视频源
    private val videoUrlTest = "https://nie.v.netease.com/r/video/20190810/39d108cb-3a65-4036-a574-48dff2a8764e.mp4"
    private val adUrlTest = "http://media.example/20171026175005_JObCxCE2.mp4"
    // Backs mvLikeAdapter; updateInfo replaces its whole content.
    private val likeList: ArrayList<Music> = ArrayList()
    // Accumulates comment pages; only a refresh clears it.
    private val evaluateList = ArrayList<ForumBean>()
    // Empty string when the intent carries no "id".
    private var mvId = ""

    override fun layoutID(): Int {
        return R.layout.activity_mv
    }

    override fun initView() {
        MyBarUtils.setTitleFL(this, false, titleView)
        isHindWin = true
        // Share popup is the full app screen width wide and half that width tall.
        popupShare = PopupShare2(this, ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenWidth() / 2)
        //外部辅助的旋转，帮助全屏
        orientationUtils = OrientationUtils(this, gsyPlayer)
        //隐藏返回按钮
        gsyPlayer.backButton.visibility = View.GONE
        //增加全屏按钮的监听
        gsyPlayer.getFullscreenButton().setOnClickListener { //直接横屏
            // After resolveByClick, the player enters window full screen only when
            // orientationUtils reports isLand as 0.
            orientationUtils?.resolveByClick()
            if (orientationUtils?.isLand == 0)
                gsyPlayer.startWindowFullscreen(this, false, true)
        }
        gsyPlayer.backButton.setOnClickListener { orientationUtils?.resolveByClick() }
        FloatWindowManager.hide()
    }

    override fun initData() {
        // A missing id becomes "", so mvId is never null.
        var id = intent.extras?.getString("id")
        if (id == null) id = ""
        mvId = id
        rvLike.isNestedScrollingEnabled = false//禁止滑动
        rvLike.setLayoutManager(LinearLayoutManager(this, RecyclerView.HORIZONTAL, false))
        //评论列表
        rvEvaluate.isNestedScrollingEnabled = false//禁止滑动
        rvEvaluate.setLayoutManager(LinearLayoutManager(this))
        mvMargin = SizeUtils.dp2px(10f)
        // Each card is two thirds of the screen wide; for a 1080px screen, 1080 * 0.666 = 719.28,
        // which is cut to 719px.
        mvLikeAdapter = BaseNotEmptyRecyclerAdapter(likeList, R.layout.view_home_mv_area, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val llMv = viewHolder.getCurrentView(R.id.linMv) as LinearLayout
                //视频封面
                val imgCover = viewHolder.getCurrentView(R.id.imgMvCover) as RoundedImageView
                //价格图标
                val imgPrice = viewHolder.getCurrentView(R.id.iconPrice) as ImageView
                //播放图标
                val imgPl = viewHolder.getCurrentView(R.id.imgPl) as ImageView
                val tvPayNum = viewHolder.getCurrentView(R.id.tvPriceNum) as TextView
                val tvPlayNum = viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                //视频名称
                val tvMvName = viewHolder.getCurrentView(R.id.tvMVName) as TextView
                //时长
                val tvTime = viewHolder.getCurrentView(R.id.tvTime) as TextView
                // -2 is WRAP_CONTENT, so the card height follows its content.
                val mLayoutParams = LinearLayout.LayoutParams((ScreenUtils.getScreenWidth() * 0.666).toInt(), -2)
                mLayoutParams.setMargins(0, 0, mvMargin, 0)
                llMv.layoutParams = mLayoutParams
                imgPl.visibility = View.GONE
                //封面
                ImageLoader.showImage(this@MvActivity, likeList[position].img, imgCover)
                //播放次数
                var tips = resources.getString(R.string.tips_pay_num)
                // tvPayNum is first filled from playNum, but the priceType branch below either
                // hides it or, for type 2, overwrites it with buyNum.
                var tipsStr = String.format(tips, AppUtils.formatPlayNum(likeList[position].playNum))
                tvPayNum.text = tipsStr
                tips = resources.getString(R.string.tips_play_num_2)
                tipsStr = String.format(tips, AppUtils.formatPlayNum(likeList[position].playNum))
                tvPlayNum.text = tipsStr

                // Title is "singer|《name》"; the isEn branch falls back to name when nameEn is
                // empty.
                if (AppUtils.isZw()) {
                    //中文
                    tipsStr = String.format("%s|《%s》", likeList[position].singerNameZw, likeList[position].nameZw)
                    tvMvName.text = tipsStr
                } else if (AppUtils.isEn()) {
                    //英文
                    val nameEn = if (!TextUtils.isEmpty(likeList[position].nameEn)) likeList[position].nameEn else likeList[position].name
                    tipsStr = String.format("%s|《%s》", likeList[position].singerName, nameEn)
                    tvMvName.text = tipsStr
                } else {
                    tipsStr = String.format("%s|《%s》", likeList[position].singerName, likeList[position].name)
                    tvMvName.text = tipsStr
                }

                tvTime.text = DateUtils.generateTime(likeList[position].time.toLong())
                // Types 0 and unknown hide the icon and count, type 1 shows the table_vip icon
                // only, and type 2 shows the table_ff icon plus the buy count.
                when (likeList[position].priceType) {
                    0 -> {
                        imgPrice.visibility = View.GONE
                        tvPayNum.visibility = View.GONE
                    }
                    1 -> {
                        imgPrice.visibility = View.VISIBLE
                        tvPayNum.visibility = View.GONE
                        imgPrice.setImageResource(R.mipmap.table_vip)
                    }
                    2 -> {
                        imgPrice.visibility = View.VISIBLE
                        tvPayNum.visibility = View.VISIBLE
                        imgPrice.setImageResource(R.mipmap.table_ff)
                        tipsStr = resources.getString(R.string.tips_pay_num)
                        val joinPayNum = String.format(tipsStr, likeList[position].buyNum)
                        tvPayNum.text = joinPayNum
                    }
                    else -> {

                        imgPrice.visibility = View.GONE
                        tvPayNum.visibility = View.GONE
                    }
                }
                // mvId is replaced before getPlay runs, so the detail, comment and count requests
                // that follow use the tapped card's id.
                llMv.setOnClickListener {
                    //相关推荐
                    mvId = likeList[position].id.toString()
                    //播放视频
                    PlayObjUtils.getPlay(likeList[position], "3", MvActivityInitDataOnItemViewBindingClosure1x1x1(this@MvActivity))

                }
            }
        })
        rvLike.adapter = mvLikeAdapter
        rvLike.isFocusable = false
        evaluateAdapter = EvaluateListAdapter(this, evaluateList, 1)
        rvEvaluate.adapter = evaluateAdapter
        rvEvaluate.isFocusable = false
        // Pull-to-refresh reloads page 1; load-more asks for the next page.
        refresh.setOnRefreshListener { commentList(false) }
        refresh.setOnLoadMoreListener { commentList(true) }
        // Only the send action with non-blank trimmed text submits. Every path returns false, so
        // the listener never reports the action as handled.
        editComment.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                val content = editComment.text.toString().trim()
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return@setOnEditorActionListener false
                }
                submitComment(content)
            }
            false
        }
        // Called after both adapters are assigned, so its success path finds them when it notifies
        // them.
        getMvDetail()
        titleView.btnBack.setOnClickListener(this)
        tvCollect.setOnClickListener(this)
        tvShare.setOnClickListener(this)
        tvSend.setOnClickListener(this)
        tvEvaluateMore.setOnClickListener(this)
        linUser.setOnClickListener(this)
    }

    //获取视频详情
    internal fun getMvDetail() {
        // Requests the detail for the current mvId. The success path resolves either adVideo or
        // file through getDynamicPath with a callback, then updates the views right away without
        // waiting for that path.
        HttpRequest.send(
            HttpManager.request().getHomeMvDetail(mvId),
            object : BaseObservableSubscriber<ResultBean<Music>>() {
                override fun onSuccess(t: ResultBean<Music>) {
                    // Skips all work once the activity is finishing.
                    if (isFinishing) return
                    //播放视频
                    if (t.isSuccess) {
                        isUpdate = false
                        if (t.data!=null){
                            music = t.data
                            // An ad that is null or not 1 takes the main file path.
                            if (music!!.ad != null && music!!.ad==1){
                                PlayObjUtils.getDynamicPath(music!!.adVideo, MvActivityGetMvDetailOnSuccessClosure1x1x1(this@MvActivity, music!!))
                            } else {
                                PlayObjUtils.getDynamicPath(music!!.file, MvActivityGetMvDetailOnSuccessClosure1x1x2(this@MvActivity))
                            }

                            //更新界面--------------------------------------------
                            updateInfo(music!!)
                        }
                    } else {
                        // Music and views stay as they were when the server reports failure.
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    private fun collect() {
        // Sends mvId with "0"; MvActivityCollectClosure handles the result.
        HttpRequest.send(HttpManager.request().collect(mvId, "0"), MvActivityCollectClosure(this))
    }


    //初始化视频
    internal fun initVideo() {
        val imageView = ImageView(this)
        // The ad phase is kept only for a user whose vip is not 1 watching music with ad == 1.
        // Every other case, including music being null, copies videoUrl into adUrl and marks the
        // ad as complete.
        if (MyApp.userBean?.vip==1){
            //VIP直接播放主视频
            isCompleteAd = true
            adUrl = videoUrl
        } else {
            if (music?.ad != 1){
                //不是广告展示视频，直接播放主视频
                isCompleteAd = true
                adUrl = videoUrl
            }
        }
        // The thumbnail comes from music.img, or from adUrl when music or its img is null.
        ImageLoader.loadVideoImg(this, music?.img ?: adUrl, imageView)
        // Plays adUrl through FileUtils.getMusicProxyUrl, caching while it plays; the builder's
        // own progress listener does nothing.
        optionBuilder = GSYVideoOptionBuilder()
                .setThumbImageView(imageView)
                .setUrl(FileUtils.getMusicProxyUrl(adUrl))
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

        // A separate listener on the player sends the play count when the position formats as
        // "00:10", priceType is 1 and isUpdate is still false.
        gsyPlayer.setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
            if (DateUtils.toMinute(currentPosition) == "00:10") {
                //确保只请求一次
                if (!isUpdate && music?.priceType == 1) {
                    //更新播放次数
                    updatePlayNum(mvId)
                }
            }
        }

        //播放器监听事件
        gsyPlayer.setVideoAllCallBack(object : ImplVideoAllCallBack() {
            // With isCompleteAd set, the main video has ended, so the player is released and
            // rebuilt idle with a thumbnail from videoUrl. Otherwise the ad has ended and playback
            // moves to videoUrl.
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                if (isCompleteAd) {
                    gsyPlayer.release()
                    val iv2 = ImageView(this@MvActivity)
                    ImageLoader.loadVideoImg(this@MvActivity, videoUrl, iv2)
                    optionBuilder?.setThumbImageView(iv2)?.build(gsyPlayer)
                } else {
                    //播放主视频
                    playNext(videoUrl)
                    isCompleteAd = true
                }

            }

            // Runs on every prepare, including the switch from ad to main video, so getPlay is
            // called again for the same music.
            override fun onStartPrepared(url: String?, vararg objects: Any?) {
                super.onStartPrepared(url, *objects)
                LogUtils.e("===准备播放了==$url")
                //正在播放的音乐作用标记
                PlayObjUtils.getPlay(music, "3", MvActivityInitVideoOnStartPreparedClosure3x1(this@MvActivity))
            }
        })
    }

    /**
     * 当广告播放完毕后，需要重新添加其它的播放路径播放视频内容
     */
    private fun playNext(url: String) {
        // The player is released and rebuilt from the builder, which still holds adUrl. setUp
        // comes after build so that the passed url is the one played.
        gsyPlayer.release()
        optionBuilder?.build(gsyPlayer)
        gsyPlayer.setUp(url, true, "")
        gsyPlayer.startPlayLogic()
    }

    // Landscape makes the player fill the screen, shows its back button and hides the title and
    // bottom bar. Any other orientation restores a 200dp-high player.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //如果旋转了就全屏
        if (orientationUtils != null && orientationUtils!!.screenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            gsyPlayer.backButton.visibility = View.VISIBLE
            gsyPlayer.setIfCurrentIsFullscreen(true)
            val lp = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
            gsyPlayer.layoutParams = lp
            titleView.visibility = View.GONE
            linBottom.visibility = View.GONE
        } else {
            //退出全屏
            gsyPlayer.setIfCurrentIsFullscreen(false)
            gsyPlayer.backButton.visibility = View.GONE
            val lp = FrameLayout.LayoutParams(ScreenUtils.getScreenWidth(), SizeUtils.dp2px(200f))
            gsyPlayer.layoutParams = lp
            linBottom.visibility = View.VISIBLE
            titleView.visibility = View.VISIBLE
        }
    }

    private fun updateInfo(music: Music) {
        // Resets both scroll positions so a newly loaded MV shows from the top.
        scroll.smoothScrollTo(0,0)
        rvLike.smoothScrollToPosition(0)
        //歌手头像
        ImageLoader.showImage(this, music.singerHeadImg, R.drawable.bg_img_def, imgHead)
        tvTime.text = music.createTime
        var tips = resources.getString(R.string.tips_pay_num)
        // Formatted from buyNum; shown only when priceType is 2.
        var tipsStr = String.format(tips, AppUtils.formatPlayNum(music.buyNum.toString()))
        tvPayNum.text = tipsStr
        //观看次数
        tips = resources.getString(R.string.tips_play_num)
        tipsStr = String.format(tips, AppUtils.formatPlayNum(music.playNum))
        tvLookNum.text = tipsStr
        //评论数
        tipsStr = String.format("%s", AppUtils.formatPlayNum(music.commentNum.toString()))
        tvEvaluateMore.text = tipsStr

        if (AppUtils.isZw()) {
            //中文
            tipsStr = String.format("%s |《%s》", music.singerNameZw, music.nameZw)
            tvSinger.text = tipsStr
        } else if (AppUtils.isEn()) {
            //英文
            val nameEn = if (!TextUtils.isEmpty(music.nameEn)) music.nameEn else music.name
            tipsStr = String.format("%s |《%s》", music.singerName, nameEn)
            tvSinger.text = tipsStr
        } else {
            tipsStr = String.format("%s |《%s》", music.singerName, music.name)
            tvSinger.text = tipsStr
        }
        //收藏
        if (music.collect != null && music.collect == 1) {
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.icon_collected), null, null)
            tvCollect.text = resources.getString(R.string.tips_collected)
        } else {
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.mipmap.icon_collect), null, null)
            tvCollect.text = resources.getString(R.string.tips_collect)
        }

        // Only priceType 2 shows the buy count.
        when (music.priceType) {
            0 -> {//免费
                tvPayNum.visibility = View.GONE
            }
            1 -> {
                tvPayNum.visibility = View.GONE
            }
            2 -> {
                tvPayNum.visibility = View.VISIBLE
            }
            else -> {
                tvPayNum.visibility = View.GONE
            }
        }

        //相关推荐
        if (music.recommendList != null && music.recommendList?.isNotEmpty()!!) {
            music.recommendList?.let {
                likeList.clear()
                likeList.addAll(it)
                mvLikeAdapter?.notifyDataSetChanged()
            }
            //刷新评论列表
            commentList(false)
        } else {
            likeList.clear()
            mvLikeAdapter?.notifyDataSetChanged()
            //刷新评论列表
            commentList(false)
        }
    }

    // Guards the no-argument updatePlayNum so it sends at most one request per activity instance;
    // nothing resets it.
    private var isFirstPlay = true

    //评论列表
    internal fun commentList(isLoad: Boolean) {

        // PageBean.defNum is a page counter on PageBean, not on this activity. Load-more
        // increments it before the request and a refresh resets it to 1.
        if (isLoad) {
            PageBean.defNum++
        } else {
            PageBean.defNum = 1
        }
        //评论列表
        HttpRequest.send(HttpManager.request().getCommentList("1", mvId,
                PageBean.defNum.toString(), PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<ForumBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<ForumBean>>>) {
                        if (isFinishing) return
                        if (isLoad) {
                            refresh.finishLoadMore()
                        } else {
                            refresh.finishRefresh()
                        }


                        if (t.isSuccess) {
                            // A refresh clears before adding; load-more appends to what is there.
                            if (!isLoad) evaluateList.clear()
                            if (t.data != null && t.data!!.list != null) {
                                evaluateList.addAll(t.data!!.list!!)
                            }
                            evaluateAdapter?.notifyDataSetChanged()
                            //没有更多
                            if (t.data != null && t.data!!.total == evaluateList.size) {
                                refresh.setEnableLoadMore(false)
                            } else {
                                refresh.setEnableLoadMore(true)
                            }

                        } else {
                            // Rolls back the page increment so the next load-more asks for the
                            // same page again.
                            if (isLoad) PageBean.defNum--
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    // Network failure also rolls back a load-more increment and ends whichever
                    // refresh state is active.
                    override fun onFailed(t: String?) {
                        if (isLoad) {
                            PageBean.defNum--
                            refresh.finishLoadMore()
                        } else {
                            refresh.finishRefresh()
                        }
                        ToastUtils.showShort(t)
                    }
                })
    }

    //提交评论
    private fun submitComment(content: String) {
        // Comments are posted with type "1", the same type getCommentList reads with;
        // MvActivitySubmitCommentClosure handles the result.
        val map = HashMap<String, String>()
        map["fkId"] = mvId
        map["type"] = "1"
        map["content"] = content
        HttpRequest.send(HttpManager.request().submitComment(map), MvActivitySubmitCommentClosure(this))

    }

    internal fun updatePlayNum() {
        //更新播放次数
        if (isFirstPlay) {
            isFirstPlay = false
            // Sends mvId with "2" and the priceType, or 0 when music or its priceType is null.
            HttpRequest.send(HttpManager.request().updatePlayNum(mvId, "2", (music?.priceType?:0).toString()), MvActivityUpdatePlayNumClosure())
        }
    }

    private fun updatePlayNum(musicId: String?) {
        //更新播放次数
        if (musicId != null) {
            // The price type is fixed at "1", matching the only condition under which the progress
            // listener calls this. Failures are ignored, so isUpdate stays false.
            HttpRequest.send(HttpManager.request().updatePlayNum(musicId, "2", "1"), object : BaseObservableSubscriber<ResultBean<String>>() {
                override fun onSuccess(t: ResultBean<String>) {
                    isUpdate = true
                }

                override fun onFailed(t: String?) {}
            })
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only when the player manager exists and reports that it is playing.
        if (gsyPlayer.currentPlayer != null && GSYVideoManager.instance().curPlayerManager != null && GSYVideoManager.instance().curPlayerManager.isPlaying) {
            gsyPlayer.onVideoPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player and the orientation listener after super.onDestroy.
        gsyPlayer.release()
        orientationUtils?.releaseListener()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            //返回上一个页面
            R.id.btnBack -> {
                finish()
            }
            //收藏
            R.id.tvCollect -> {
                collect()
            }
            //分享
            R.id.tvShare -> {
                // Toggles the share popup; music may still be null if the detail has not loaded.
                popupShare?.apply {
                    if (isShowing) {
                        dismiss()
                    } else {
                        updateData("3", music)
                        showPopupWindow()
                    }
                }

            }
            //点击提交评论
            R.id.tvSend -> {
                val content = editComment.text.toString().trim()
                // Same blank check as the keyboard send action.
                if (TextUtils.isEmpty(content)) {
                    //请输入评论内容
                    ToastUtils.showShort(resources.getString(R.string.alert_comment))
                    return
                }
                submitComment(content)
            }
            //查看更多评论
            R.id.tvEvaluateMore -> {
                // EvaluateListActivity gets type 1 and mvId, the same values getCommentList sends.
                val bundle = Bundle()
                bundle.run {
                    putInt("type", 1)
                    putString("fkId", mvId)
                }
                startActivity(EvaluateListActivity::class.java, bundle)
            }
            //查看用户详情
            R.id.linUser -> {
                val bundle = Bundle()
                // userId is null until the detail has loaded.
                bundle.putString("id", music?.userId)
                startActivity(PersonalMainActivity::class.java, bundle)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //推出全屏
            if (gsyPlayer.isIfCurrentIsFullscreen) {
                orientationUtils?.resolveByClick()
            } else finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
