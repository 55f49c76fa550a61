/*
 * Shows one song sheet: a collapsing header with the owner, creation time, localized title and
 * collect state, above a paged list of the sheet's songs. initData reads the sheet and user ids
 * from the intent, wires the list adapter, scroll styling and refresh callbacks, then starts two
 * independent requests. getSheetDetail fills the header through updateInfo, while
 * getSheetMusicList fills songList one page at a time. After each page response arrives, the
 * main-thread handler rewrites the play-all label and swaps the add-music and collect views
 * according to songList's size. The page number lives in the static PageBean.defNum, so every
 * fetch that is not a load-more resets it to 1.
 */
package com.valravex.music.activity.music

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.http.HttpManager
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_sheet_detail.*
import kotlin.math.abs

/*
 * 歌单详情
 * */
class SheetDetailActivity : BaseActivity(),IClickListener {

    /**
     * Built once in initView and reused for every row; a row's more button toggles it and fills it
     * with that row's song.
     */
    private var popupLocalMusic: PopupMusicDetail? = null
    /**
     * Header data from the last successful getSheetDetail; stays null until then.
     */
    var sheetData: SingerBean? = null
    private var songAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    /**
     * The adapter is built on this same list, so it is changed in place with clear and addAll and
     * then notified, never replaced.
     */
    val songList = ArrayList<Music>()
    /**
     * Both ids come from intent extras and fall back to an empty string when absent; they are sent
     * with the requests below.
     */
    private var sheetId: String = ""
    private var userId: String = ""
    /**
     * Set to the tapped row's position when its more button is pressed; -1 until then.
     */
    private var selectIndex = -1

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        super.onClick(v)
    }

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, titleView)
        // update(1) is applied once here, before any song has been put into the popup.
        popupLocalMusic = PopupMusicDetail(this)
        popupLocalMusic!!.update(1)
    }

    override fun initData() {
        // extras may be null, so both reads go through safe calls and the elvis fallback.
        sheetId = intent.extras?.getString("id") ?: ""
        userId = intent.extras?.getString("userId") ?: ""
        // Nested scrolling is turned off on the list, so it dispatches no nested scroll events of
        // its own to its parents.
        rvMusics.isNestedScrollingEnabled = false
        rvMusics.layoutManager = LinearLayoutManager(this)

        // The offset i is 0 when the bar is fully expanded and grows negative as it collapses.
        // With a totalScrollRange of 300, an offset of 0 or -150 keeps a white title on a
        // transparent scrim, and -300 switches to dark text on a white scrim. The change is posted
        // to the app bar instead of being applied inside the callback.
        appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            appBarLayout?.post(Runnable {
                // The expanded and in-between states use the same styling; only full collapse
                // changes it.
                if (i == 0) {
                    //展开状态
                    collapsing_toolbar.setContentScrimResource(R.color.transparent)
                    titleView.tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                    titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                } else if (abs(i) >= appbar.totalScrollRange) {
                    //折叠状态
                    collapsing_toolbar.setContentScrimResource(R.color.white)
                    titleView.tvTitle.setTextColor(Color.parseColor("#333333"))
                    titleView.imgBack.setImageResource(R.mipmap.icon_return)
                } else {
                    //中间状态
                    collapsing_toolbar.setContentScrimResource(R.color.transparent)
                    titleView.tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                    titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                }
            })
        })

        // Each row is bound from songList[position] using the view_song_sheet_edit_list layout.
        songAdapter =
            BaseNotEmptyRecyclerAdapter(
                songList,
                R.layout.view_song_sheet_edit_list,
                object : OnBindViewListener {
                    @SuppressLint("SetTextI18n")
                    override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                        val linLocalMusicContent =
                            viewHolder.getCurrentView(R.id.linMusicContent) as LinearLayout
                        val imgChecked =
                            viewHolder.getCurrentView(2131362023) as CheckBox
                        val tvTitle = viewHolder.getCurrentView(2131363215) as TextView
                        val tvDesc = viewHolder.getCurrentView(R.id.tvSingerName) as TextView
                        val rlMore = viewHolder.getCurrentView(R.id.rlMore) as RelativeLayout

                        // 中文繁体
                        if (AppUtils.isZw()) {
                            tvTitle.text = songList[position].nameZw ?: songList[position].name
                            // Only albumNameZw is checked here, so a song that has an albumName
                            // but no albumNameZw shows the singer alone.
                            if (TextUtils.isEmpty(songList[position].albumNameZw)) {
                                tvDesc.text = String.format(
                                    "%s",
                                    songList[position].singerNameZw
                                        ?: songList[position].singerName
                                        ?: ""
                                )
                            } else {
                                tvDesc.text = String.format(
                                    "%s•%s",
                                    songList[position].singerNameZw
                                        ?: songList[position].singerName
                                        ?: "",
                                    songList[position].albumNameZw
                                        ?: songList[position].albumName
                                )
                            }
                        } else {
                            // English
                            if (AppUtils.isEn()) {
                                // An empty or null nameEn falls back to name; the singer and album
                                // always use the base fields in this branch.
                                tvTitle.text = if (!TextUtils.isEmpty(songList[position].nameEn))
                                    songList[position].nameEn
                                else
                                    songList[position].name
                                if (TextUtils.isEmpty(songList[position].albumName)) {
                                    tvDesc.text = String.format(
                                        "%s",
                                        songList[position].singerName ?: ""
                                    )
                                } else {
                                    tvDesc.text = String.format(
                                        "%s•%s",
                                        songList[position].singerName ?: "",
                                        songList[position].albumName
                                    )
                                }
                            } else {
                                // 中文简体
                                tvTitle.text = songList[position].name
                                if (TextUtils.isEmpty(songList[position].albumName)) {
                                    tvDesc.text = String.format(
                                        "%s",
                                        songList[position].singerName ?: ""
                                    )
                                } else {
                                    tvDesc.text = String.format(
                                        "%s•%s",
                                        songList[position].singerName ?: "",
                                        songList[position].albumName
                                    )
                                }
                            }
                        }

                        // priceType values 1, 2 and 3 each put a different icon to the left of the
                        // description. Any other value clears the icon, which matters because row
                        // views are reused and could still show an icon from an earlier row.
                        when (songList[position].priceType) {
                            1 -> {
                                tvDesc.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(
                                        this@SheetDetailActivity,
                                        R.mipmap.icon_vip
                                    ),
                                    null,
                                    null,
                                    null
                                )
                            }
                            2 -> {
                                tvDesc.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(
                                        this@SheetDetailActivity,
                                        R.mipmap.icon_ff
                                    ),
                                    null,
                                    null,
                                    null
                                )
                            }
                            3 -> {
                                tvDesc.setCompoundDrawablesWithIntrinsicBounds(
                                    ContextCompat.getDrawable(
                                        this@SheetDetailActivity,
                                        R.mipmap.icon_ffzj
                                    ),
                                    null,
                                    null,
                                    null
                                )
                            }
                            else -> {
                                tvDesc.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                            }
                        }

                        // The checkbox from the edit layout is hidden on every row.
                        imgChecked.visibility = View.GONE

                        //更多
                        rlMore.setOnClickListener {
                            selectIndex = position
                            popupLocalMusic?.let {
                                if (it.isShowing) {
                                    it.dismiss()
                                } else {
                                    it.updateInfo(songList[position])
                                    it.showPopupWindow()
                                }
                            }
                        }

                        //歌曲条目
                        linLocalMusicContent.setOnClickListener(
                            SheetDetailActivityInitDataOnItemViewBindingClosure2x2(this@SheetDetailActivity, position)
                        )
                    }
                })

        rvMusics.adapter = songAdapter
        rvMusics.isFocusable = false

        // Pull-to-refresh reloads from page 1, and load-more asks for the next page.
        refresh.setOnRefreshListener {
            getSheetMusicList(false)
        }

        refresh.setOnLoadMoreListener {
            getSheetMusicList(true)
        }

        // The two requests run independently, so the header and the list may fill in either order.
        getSheetDetail()
        getSheetMusicList(false)
        
        // onClickView below has a branch for each of these four view ids.
        titleView.btnBack.setOnClickListener(this)
        linUser.setOnClickListener(this)
        tvNumber.setOnClickListener(this)
        rlCollect.setOnClickListener(this)
    }

    /**
     * Sends sheetId and userId. A successful result that carries data goes to updateInfo, and a
     * failed result toasts the server message. A transport failure toasts the error text.
     */
    private fun getSheetDetail() {
        HttpRequest.send(
            HttpManager.request().getSheetDetail(sheetId, userId),
            object : BaseObservableSubscriber<ResultBean<SingerBean>>() {
                override fun onSuccess(t: ResultBean<SingerBean>) {
                    // Once the activity is finishing, the response is dropped instead of being
                    // written to views that are going away.
                    if (isFinishing) {
                        return
                    }
                    if (t.isSuccess()) {
                        t.data?.let { updateInfo(it) }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(s: String?) {
                    ToastUtils.showShort(s)
                }
            })
    }

    /**
     * 获取全部歌曲
     */
    private fun getSheetMusicList(isLoadMore: Boolean) {
        // PageBean.defNum is static and shared. A first load sets it to 1, two load-mores make it
        // 3, and a refresh puts it back to 1. A failed load-more rolls it back in onFailed, so the
        // next attempt asks for the same page again.
        if (isLoadMore) {
            PageBean.defNum += 1
        } else {
            PageBean.defNum = 1
        }

        HttpRequest.send(
            HttpManager.request().getSheetMusicList(sheetId, PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    if (isFinishing) {
                        return
                    }
                    // The refresh and load-more indicator is stopped before the result is checked,
                    // so it ends on both success and failure.
                    finishRefresh(refresh)
                    if (t.isSuccess()) {
                        // A refresh replaces the list, while a load-more appends to it.
                        if (!isLoadMore) {
                            songList.clear()
                        }

                        // If data or list is null, nothing is appended, but the adapter is still
                        // notified.
                        t.data?.list?.let { songList.addAll(it) }
                        songAdapter?.notifyDataSetChanged()

                        // The blurred background and the cover both use the first song's image and
                        // are reloaded after every successful page. An empty list leaves them as
                        // they were.
                        if (songList.isNotEmpty()) {
                            ImageLoader.showBlur(songList[0].musicImg, imgBg)
                            ImageLoader.showImage(
                                this@SheetDetailActivity,
                                songList[0].musicImg,
                                R.mipmap.logo,
                                imgCover
                            )
                        }

                        // Load-more is turned off only when the server total equals the number of
                        // songs loaded. For example, with a total of 25, load-more is turned off
                        // when 25 songs are loaded and stays on when 20 are. A missing total keeps
                        // it on.
                        refresh.setEnableLoadMore(!(t.data?.total?.let { it == songList.size }
                            ?: false))
                    } else {
                        ToastUtils.showShort(t.msg)
                    }

                    // Sent after every onSuccess, including a failed result, so the play-all label
                    // always shows the current songList size.
                    handler.sendEmptyMessage(0)
                }

                // On a transport failure, songList, the adapter and the play-all label are left
                // unchanged.
                override fun onFailed(s: String?) {
                    if (isLoadMore) {
                        PageBean.defNum -= 1
                    }
                    finishRefresh(refresh)
                    ToastUtils.showShort(s)
                }
            }
        )
    }

    /**
     * Stores the header data, then shows the owner's avatar (with a default drawable), nickname
     * and creation time as "label:time". The title follows the same locale rules as the song rows.
     */
    private fun updateInfo(singerBean: SingerBean) {
        sheetData = singerBean

        ImageLoader.showImage(
            this,
            singerBean.headImg,
            R.drawable.bg_img_def,
            imgSingerHead
        )
        tvSingerName.text = singerBean.nickname
        tvTime.text = String.format(
            "%s:%s",
            resources.getString(R.string.tips_create_time),
            AppUtils.splitTime(singerBean.createTime)
        )
        if (AppUtils.isZw()) {
            tvTitle.text = singerBean.nameZw ?: singerBean.name
        } else {
            if (AppUtils.isEn()) {
                tvTitle.text = if (!TextUtils.isEmpty(singerBean.nameEn)) {
                    singerBean.nameEn
                } else {
                    singerBean.name
                }
            } else {
                tvTitle.text = singerBean.name
            }
        }

        // A null isCollect counts as 0. A value of 1 or more shows the cancel text with no icon;
        // any other value shows the add icon with the collect text.
        if ((singerBean.isCollect() ?: 0) >= 1) {
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            tvCollect.text = resources.getString(R.string.tips_collect_cancel_2)
        } else {
            tvCollect.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    this@SheetDetailActivity,
                    R.drawable.icon_add_1
                ), null, null, null
            )
            tvCollect.text = resources.getString(R.string.tips_collect)
        }
    }

    @SuppressLint("MissingPermission", "CheckResult")
    override fun onClickView(view: View?) {
        // A null view matches no branch, so nothing happens.
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.rlCollect -> {
                collect()
            }
            R.id.linUser -> {
                val mBundle = Bundle()
                // The owner's page receives this sheet's userId under the "id" key.
                mBundle.putString("id", userId)
                startActivity(PersonalMainActivity::class.java, mBundle)
            }
            R.id.tvNumber -> {
                // With no songs loaded, play-all does nothing.
                if (songList.isEmpty()) {
                    return
                }
                // The play queue is replaced with the songs loaded so far, which may be only the
                // first pages of the sheet. The detail screen then opens on the first song at
                // position 0.
                PlayQueueLoader.resetQueue(songList)
                val mBundle = Bundle()
                mBundle.putString("id", songList[0].id.toString())
                mBundle.putInt("position", 0)
                startActivity(MusicDetailActivity::class.java, mBundle)
            }
        }
    }

    /*
    * 收藏歌单，收藏类型 4
    * */
    private fun collect() {
        // Sends the sheet id with collect type "4"; the response goes to
        // SheetDetailActivityCollectClosure, which is given this activity.
        HttpRequest.send(
            HttpManager.request().collect(sheetId, "4"),
            SheetDetailActivityCollectClosure(this)
        )
    }

    /**
     * 前面按钮文字结果初始化
     */
    private val handler = Handler(Looper.getMainLooper(), object : Handler.Callback {
        // The handler is created with the activity, so it exists before any page response can post
        // to it. Message 0 builds a format string from two string resources and fills its count
        // placeholder with songList.size; with 12 songs loaded, the label shows 12. Returning
        // false leaves the message for Handler's own handleMessage, which does nothing for a plain
        // Handler.
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                0 -> {
                    tvNumber.text = String.format(
                        AppUtils.getString(R.string.btn_play_all) + "(" + AppUtils.getString(
                            R.string.music_list_number
                        ) + ")", songList.size
                    )

                    // A non-empty list shows the collect button and hides the add-music prompt; an
                    // empty list does the reverse.
                    if (songList.size > 0) {
                        tvAddMusic.visibility = View.GONE
                        rlCollect.visibility = View.VISIBLE
                    } else {
                        tvAddMusic.visibility = View.VISIBLE
                        rlCollect.visibility = View.GONE
                    }
                }
            }

            return false
        }
    })


    override fun layoutID(): Int = R.layout.activity_sheet_detail

}
