package com.valravex.music.activity.home

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.SizeUtils
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.detail.EvaluateListActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.adapter.MusicListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.http.HttpManager
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.RegexUtils
import kotlinx.android.synthetic.main.activity_official_song_detail.*

class OfficialSongDetailActivity : BaseActivity(), IClickListener {

    // Created in initData; the share button toggles it, and it is refreshed with sheetData each
    // time it opens.
    private var popupShare: PopupShare2? = null
    // Stays null until the detail request succeeds, so the share popup, the intro page and the
    // collect toggle all see null or empty values before that.
    var sheetData: SheetBean? = null
    private var songAdapter: MusicListAdapter? = null
    // Read from the "id" intent extra in initData; if the extra is missing it stays empty and is
    // still sent to every request.
    private var sheetId = ""
    // The same list instance is handed to the adapter, so the adapter shows whatever is added here
    // once notifyDataSetChanged is called.
    private val songList = ArrayList<Music>()

    override fun initView() {
        MyBarUtils.setTitleRL(this, isBlack = false, layout = titleView)
        rvList.layoutManager = LinearLayoutManager(this)
        songAdapter = MusicListAdapter(this, songList)
        songAdapter?.isShowCover = true
        songAdapter?.isShowPlayNum = true
        rvList.adapter = songAdapter
    }

    // sheetId must be read before the first two requests, because both requests send it.
    override fun initData() {
        popupShare = PopupShare2(this)
        sheetId = intent.extras?.getString("id") ?: ""
        // Shows a count of "0" until the first page request reports the real total.
        tvTotalNum.text =
            String.format("(" + AppUtils.getString(R.string.tips_total_music_number) + ")", "0")
        getOfficialSongDetail()
        getSheetMusicList(false)
        // Pull-to-refresh reloads the header and restarts the song list at page 1, which replaces
        // the list rather than appending to it.
        refresh.setOnRefreshListener {
            getOfficialSongDetail()
            getSheetMusicList(false)
        }
        // Load-more asks for the next page and appends it; getSheetMusicList disables it once
        // every song is loaded.
        refresh.setOnLoadMoreListener {
            getSheetMusicList(true)
        }
        titleView.getRightTextView()
            ?.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_share_white), null, null, null)
        titleView.getRightTextView()?.compoundDrawablePadding = SizeUtils.dp2px(5f)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        btnComment.setOnClickListener(this)
        btnCollect.setOnClickListener(this)
        tvPlayAll.setOnClickListener(this)
        tvIntro.setOnClickListener(this)
    }

    private fun getOfficialSongDetail() {
        HttpRequest.send(HttpManager.request().getOfficialSongDetail(sheetId),
            object : BaseObservableSubscriber<ResultBean<SheetBean?>>() {
                override fun onSuccess(t: ResultBean<SheetBean?>) {
                    // A response without data returns early and leaves every view as it was, so
                    // sheetData keeps its previous value.
                    val data = t.data ?: return
                    sheetData = data
                    ImageLoader.showBlur(data.songSheetImg, imgBg)
                    ImageLoader.showImage(
                        this@OfficialSongDetailActivity,
                        data.songSheetImg,
                        imgCover
                    )
                    // In the isZw mode the Tibetan name is preferred; it falls back to the plain
                    // name, then to an empty string.
                    if (AppUtils.isZw()) {
                        tvTitle.text = data.tibetanName ?: data.name ?: ""
                    } else {
                        tvTitle.text = data.name ?: ""
                    }
                    tvDetailPlayNum.text =
                        String.format(
                            AppUtils.getString(R.string.tips_play_num_2),
                            AppUtils.formatPlayNum(data.number)
                        )

                    if (AppUtils.isZw()) {
                        // HTML is removed from the synopsis before display; this branch prefers
                        // the Tibetan synopsis over the plain one.
                        tvIntro.text =
                            String.format(
                                "%s",
                                RegexUtils.replaceHtml(data.tibetanSynopsis ?: data.synopsis)
                            )
                    } else {
                        tvIntro.text =
                            String.format(
                                "%s",
                                RegexUtils.replaceHtml(data.synopsis ?: "")
                            )
                    }
                    tvCreateTime.text =
                        String.format(
                            "%s:%s",
                            AppUtils.getString(R.string.tips_create_time),
                            AppUtils.splitTime(data.createTime)
                        )
                    // Only an isCollect value of 1 checks the box; 0 or null leaves it unchecked.
                    btnCollect?.isChecked = data.isCollect?.equals(1) ?: false
                    tvCommentNum.text = data.commentQuantity ?: "0"
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }

            })
    }

    private fun getSheetMusicList(isLoad: Boolean) {
        // PageBean.defNum is a page counter kept outside this activity. It is raised before a
        // load-more request and reset to 1 for a fresh load. For example, from page 2 a load-more
        // asks for page 3.
        if (isLoad) PageBean.defNum++ else PageBean.defNum = 1

        // The page size is the fixed string "9999".
        HttpRequest.send(HttpManager.request()
            .getOfficialSheetMusicList(sheetId, PageBean.defNum.toString(), "9999"),
            object :
                BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>?>>() {

                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>?>) {
                    // Late responses that arrive after the activity started finishing are dropped,
                    // so views are not touched.
                    if (isFinishing) {
                        return
                    }
                    // The total is written before the success check, so a failed response still
                    // sets the count, using 0 when there is no data.
                    tvTotalNum.text = String.format(
                        "(" + AppUtils.getString(R.string.tips_total_music_number) + ")",
                        t.data?.total ?: 0
                    )
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        // A fresh load clears the old songs first; a load-more keeps them and
                        // appends the new page.
                        if (!isLoad) {
                            songList.clear()
                        }
                        t.data?.list?.let {
                            songList.addAll(it)
                        }
                        songAdapter?.notifyDataSetChanged()
                        // Loading is complete when the list size equals the reported total. For
                        // example, with a total of 30 and 30 songs held, load-more is switched
                        // off; with 20 held it stays on.
                        val isDown = t.data != null && songList.size == t.data?.total
                        if (isDown) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        if (isLoad) PageBean.defNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Rolls the counter back on a transport failure as well, and ends the refresh
                    // or load spinner.
                    if (isLoad) PageBean.defNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }

            })
    }

    private fun collect() {
        HttpRequest.send(HttpManager.request().collect(sheetId, "4"),
            object : BaseObservableSubscriber<ResultBean<String>>(this@OfficialSongDetailActivity) {
                override fun onSuccess(t: ResultBean<String>) {
                    if (t.isSuccess) {
                        // The collect request only reports success, so the new state is the flip
                        // of the locally cached isCollect. An isCollect of 1 becomes 0 and
                        // unchecks the box; any other value becomes 1.
                        if (sheetData?.isCollect?.equals(1) == true) {
                            sheetData?.isCollect = 0
                            btnCollect?.isChecked = false
                        } else {
                            sheetData?.isCollect = 1
                            btnCollect?.isChecked = true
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

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> finish()
            // The same button opens or closes the popup. Opening passes the current sheetData,
            // which can still be null.
            R.id.btnRightText -> popupShare?.let {
                if (it.isShowing) {
                    it.dismiss()
                } else {
                    it.updateData(sheetData)
                    it.showPopupWindow()
                }
            }
            // isLogin2Jump gates the action, so nothing is opened unless it returns true.
            R.id.btnComment -> if (AppUtils.isLogin2Jump()) {
                val bundle = Bundle()
                bundle.putString("fkId", sheetId)
                // The type 12 and the fkId carrying sheetId tell the evaluation list which
                // comments to show.
                bundle.putInt("type", 12)
                startActivity(EvaluateListActivity::class.java, bundle)
            }
            R.id.btnCollect -> if (AppUtils.isLogin2Jump()) {
                collect()
            }
            R.id.tvPlayAll -> {
                // An empty list returns early, so the songList[0] accesses below cannot fail.
                if (songList.isEmpty()) return
                // The first song is checked through PlayObjUtils. Only when the callback answers
                // "1" is the play queue replaced with the whole list and the player opened at
                // position 0.
                PlayObjUtils.getPlay(songList[0], "0", object : OnCallback<String> {
                    override fun callback(t: String?) {
                        if (t == "1") {
                            PlayQueueLoader.resetQueue(songList)
                            val bundle = Bundle()
                            bundle.putString("id", songList[0].id.toString())
                            bundle.putInt("position", 0)
                            startActivity(MusicDetailActivity::class.java, bundle)
                        }
                    }

                })
            }
            R.id.tvIntro -> {
                val bundle = Bundle()
                if (AppUtils.isZw()) {
                    // The same Tibetan-first fallback as the header is used for both the intro
                    // text and the title.
                    bundle.putString("data", sheetData?.tibetanSynopsis ?: sheetData?.synopsis ?: "")
                    bundle.putString("title", sheetData?.tibetanName ?: sheetData?.name ?: "")
                } else {
                    bundle.putString("data", sheetData?.synopsis ?: "")
                    bundle.putString("title", sheetData?.name ?: "")
                }
                startActivity(WebActivity::class.java, bundle)
            }
        }
    }

    override fun layoutID(): Int {
        return R.layout.activity_official_song_detail
    }

}
