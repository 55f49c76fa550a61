/*
 * Shows one song sheet: a header request fills in the creator, creation time and title, and only
 * when it succeeds does a paged request load the sheet's songs into songList. songList is shared
 * by the row binder, the per-song popup menu (through selectIndex), the edit-mode selection (map,
 * joined into musicIds) and the handler that refreshes the count and the add/edit buttons after
 * each list response. edit() switches edit mode, and update() must run after every change to map
 * to rebuild musicIds and the select-all state. Paging uses the shared PageBean.defNum counter,
 * which is reset to 1 on a fresh load and moved back when a load-more fails.
 */
package com.valravex.music.activity.music

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.MyApp
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.detail.MusicEvaluateActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupLocalMusic
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.google.android.material.appbar.AppBarLayout
import com.norvino.baselib.adapter.BaseNotEmptyRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_song_sheet_detail.*

class SongSheetDetailActivity : BaseActivity(), IClickListener {

    // Read from the intent key "id", or left empty if missing; sent as given to both requests, to
    // MusicAddActivity and to the batch delete.
    private var sheetId: String = ""//歌单id
    // Forwarded under "id" to PersonalMainActivity when the user label is tapped.
    private var userId: String = ""//用户id

    // Created in initView, so calls through ?. before then do nothing; it holds the same songList
    // instance, so every change to the list needs a notify afterwards.
    internal var songAdapter: BaseNotEmptyRecyclerAdapter<Music>? = null
    // Cleared on a page-1 load and appended to on load-more; the first entry also supplies the
    // cover and the blurred background.
    internal val songList = ArrayList<Music>()

    // Read by the row binder on each bind to decide whether the checkboxes are shown.
    internal var isEdit: Boolean = false
    // Set only by update(): it is true when map holds as many entries as songList, so an empty
    // list with an empty map also counts as all checked.
    private var isCheckAll: Boolean = false
    // Keys are adapter positions, not song ids, so an entry refers to whatever song sits at that
    // position in songList.
    internal val map: HashMap<Int, Music> = HashMap()
    // Comma-joined ids with a trailing comma, in HashMap order, e.g. ids 5 and 9 give "5,9,"; a
    // single-song delete overwrites it with one id.
    internal var musicIds: String = ""

    // Stays -1 until a row's more button is tapped; every popup action indexes songList with it,
    // so it relies on rlMore having set it first.
    internal var selectIndex = -1//当前操作歌曲
    private var popupLocalMusic: PopupLocalMusic? = null//本地音乐弹窗
    private var popupShare: PopupShare2? = null//分享弹窗

    override fun layoutID(): Int = R.layout.activity_song_sheet_detail

    override fun initView() {
        MyBarUtils.setTitleRL(this, false, titleView)
        //获取上个页面的参数
        if (intent.extras != null) {
            sheetId = intent.extras?.getString("id") ?: ""
            userId = intent.extras?.getString("userId") ?: ""
        }
        //分享按钮弹窗
        popupShare = PopupShare2(this)
        popupLocalMusic = PopupLocalMusic(this)
        popupLocalMusic?.update(3)
        // The type codes 0 to 4 select the actions marked beside each branch, all acting on
        // songList[selectIndex].
        popupLocalMusic?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(type: Int?) {
                if (type != null && type == 0) {//添加至歌单
                    popupLocalMusic?.dismiss()
                    val bundle = Bundle()
                    // The same "id" key that tvToSheet fills with a comma-joined id list is used
                    // here with a single id.
                    bundle.putString("id", songList[selectIndex].id.toString())
                    startActivity(SongSheetAddActivity::class.java, bundle)
                } else if (type != null && type == 1) {//下载
                    // Only vip == 1 may download; a null userBean makes this false and shows the
                    // toast instead.
                    val isVip = MyApp.userBean?.vip == 1
                    if (isVip) {
                        PlayObjUtils.getPlay(
                            songList[selectIndex],
                            "0",
                            SongSheetDetailActivityInitViewOnClickClosure1x1(this@SongSheetDetailActivity)
                        )
                    } else ToastUtils.showShort(AppUtils.getString(R.string.alert_not_vip_down))
                    popupLocalMusic?.dismiss()
                } else if (type != null && type == 2) {//评论
                    popupLocalMusic?.dismiss()
                    val bundle = Bundle()
                    bundle.putParcelable("music", songList[selectIndex])
                    // The song is passed both in the bundle and through AESUtil.musicData before
                    // the comment screen opens.
                    AESUtil.musicData = songList[selectIndex]
                    startActivity(MusicEvaluateActivity::class.java, bundle)
                } else if (type != null && type == 3) {//分享
                    // A tap while the share popup is showing closes it instead of reloading it
                    // with this song.
                    popupShare?.apply {
                        if (isShowing) {
                            dismiss()
                        } else {
                            updateData("0", songList[selectIndex])
                            showPopupWindow()
                        }
                    }
                    popupLocalMusic?.dismiss()
                } else if (type != null && type == 4) {//删除
                    popupLocalMusic?.dismiss()
                    // Replaces any batch selection string with this one song's id; type 1 tells
                    // the delete dialog this is a single-song delete, while tvDel uses 0.
                    musicIds = songList[selectIndex].id.toString()
                    showDelAlert(1)
                }
            }
        }
        // Turning off the list's own nested scrolling lets it scroll along with the collapsing app
        // bar.
        rvMusics.setNestedScrollingEnabled(false)
        rvMusics.layoutManager = LinearLayoutManager(this)
        // An offset of 0 means fully expanded, and an absolute offset at or above totalScrollRange
        // means fully collapsed; with a range of 300, -300 gives the white scrim and dark title,
        // while -150 keeps the expanded look. The work is posted so it runs after the current
        // layout pass.
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, offset: Int) {
                appBarLayout?.post {
                    if (offset == 0) {
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        titleView.tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                        titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                    } else if (Math.abs(offset) >= appbar.totalScrollRange) {
                        collapsing_toolbar.setContentScrimResource(R.color.white)
                        titleView.tvTitle.setTextColor(Color.parseColor("#333333"))
                        titleView.imgBack.setImageResource(R.mipmap.icon_return)
                    } else {
                        collapsing_toolbar.setContentScrimResource(R.color.transparent)
                        titleView.tvTitle.setTextColor(Color.parseColor("#FFFFFF"))
                        titleView.imgBack.setImageResource(R.mipmap.icon_return_white)
                    }
                }
            }
        })
        // Each notifyDataSetChanged rebinds every visible row, and the click listeners are
        // recreated on each bind with that row's position captured.
        songAdapter = BaseNotEmptyRecyclerAdapter(songList, R.layout.view_song_sheet_edit_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linContent = viewHolder.getCurrentView(R.id.linMusicContent) as LinearLayout
                val cbSelect = viewHolder.getCurrentView(R.id.cbSelect) as CheckBox
                val tvName = viewHolder.getCurrentView(R.id.tvSongSheetName) as TextView
                val tvInfo = viewHolder.getCurrentView(R.id.tvSingerName) as TextView
                val rlMore = viewHolder.getCurrentView(R.id.rlMore) as RelativeLayout

                // In the Zw branch ?: falls back only when a field is null, so an empty Zw name is
                // still shown; the En branch falls back when nameEn is empty. The album is
                // appended after a bullet only when it is non-empty, e.g. singer "A" with album
                // "B" gives "A•B", and with no album gives "A".
                if (AppUtils.isZw()) {
                    tvName.text = (songList[position].nameZw ?: songList[position].name)
                    tvInfo.text = if (TextUtils.isEmpty(
                            songList[position].albumNameZw
                        )
                    ) String.format(
                        "%s",
                        songList[position].singerNameZw ?: songList[position].singerName ?: ""
                    )
                    else String.format(
                        "%s\u2022%s",
                        songList[position].singerNameZw ?: songList[position].singerName ?: "",
                        songList[position].albumNameZw ?: songList[position].albumName
                    )
                } else if (AppUtils.isEn()) {
                    tvName.text = (if (!TextUtils.isEmpty(songList[position].nameEn)) songList[position].nameEn else songList[position].name)
                    tvInfo.text = if (TextUtils.isEmpty(songList[position].albumName)) String.format(
                        "%s",
                        songList[position].singerName ?: ""
                    )
                    else String.format(
                        "%s\u2022%s",
                        songList[position].singerName ?: "",
                        songList[position].albumName
                    )
                } else {
                    tvName.text = songList[position].name
                    tvInfo.text = if (TextUtils.isEmpty(songList[position].albumName)) String.format(
                        "%s",
                        songList[position].singerName ?: ""
                    )
                    else String.format(
                        "%s\u2022%s",
                        songList[position].singerName ?: "",
                        songList[position].albumName
                    )
                }

                // Any priceType other than 1, 2 or 3 clears the icon, which recycled rows need so
                // that an earlier row's icon is not carried over.
                when (songList[position].priceType) {
                    1 -> tvInfo.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            this@SongSheetDetailActivity,
                            R.mipmap.icon_vip
                        ), null, null, null
                    )//vip
                    2 -> tvInfo.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            this@SongSheetDetailActivity,
                            R.mipmap.icon_ff
                        ), null, null, null
                    )//付费
                    3 -> tvInfo.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                            this@SongSheetDetailActivity,
                            R.mipmap.icon_ffzj
                        ), null, null, null
                    )//付费专辑
                    else -> tvInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)//免费
                }

                // While isCheckAll is set every box shows checked whatever map holds; otherwise a
                // box is checked exactly when its position is a key in map.
                if (isEdit) {
                    cbSelect.visibility = View.VISIBLE
                    if (isCheckAll) cbSelect.isChecked = true
                    else cbSelect.isChecked = map[position] != null
                } else cbSelect.visibility = View.GONE

                rlMore.setOnClickListener {
                    // Records the row before the popup opens, because the popup's actions read
                    // selectIndex rather than a position of their own.
                    selectIndex = position
                    popupLocalMusic?.apply {
                        if (isShowing) {
                            dismiss()
                        } else {
                            updateMusic(songList[position])
                            showPopupWindow()
                        }
                    }
                }
                // A row tap goes to a separate listener object that is given this row's checkbox
                // and position.
                linContent.setOnClickListener(
                    SongSheetDetailActivityInitViewOnItemViewBindingClosure3x2(
                        this@SongSheetDetailActivity,
                        cbSelect,
                        position
                    )
                )
            }

        })
        rvMusics.adapter = songAdapter
        rvMusics.isFocusable = false
    }

    override fun initData() {
        // An OK result from MusicAddActivity reloads only page 1 of the songs; the header is not
        // requested again.
        initRegisterForResult(ActivityResultCallback {
            if (it?.resultCode == RESULT_OK) getSheetMusicList(false)
        })
        // The header request chains the first song-list request on success, so the screen starts
        // with one call.
        getSheetDetail()
        // Pull to refresh reloads the header and, when that succeeds, page 1 of the songs.
        refresh.setOnRefreshListener {
            getSheetDetail()
        }
        refresh.setOnLoadMoreListener {
            getSheetMusicList(true)
        }
        rlEdit.setOnClickListener(this)
        titleView.btnBack.setOnClickListener(this)
        linCheckAll.setOnClickListener(this)
        tvClose.setOnClickListener(this)
        tvAddMusic.setOnClickListener(this)
        tvDel.setOnClickListener(this)
        tvToSheet.setOnClickListener(this)
        linUser.setOnClickListener(this)
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.linUser -> {//点击用户便签
                val bundle = Bundle()
                bundle.putString("id", userId)
                startActivity(PersonalMainActivity::class.java, bundle)
            }
            R.id.btnBack -> finish()
            R.id.linCheckAll -> {//全选按钮
                // This cbSelect is the activity's select-all checkbox, not a row's; checking it
                // puts every position into map, and unchecking it empties map.
                cbSelect.isChecked = !cbSelect.isChecked
                if (cbSelect.isChecked) {
                    for (i in songList.indices) {
                        map[i] = songList[i]
                    }
                } else map.clear()
                update()
            }
            // The edit button and the close button both toggle, so each one enters or leaves edit
            // mode depending on isEdit.
            R.id.rlEdit, R.id.tvClose -> edit()//切换编辑状态
            R.id.tvAddMusic -> {//添加音乐
                val bundle = Bundle()
                bundle.putString("sheetId", sheetId)
                startActivityToResult(MusicAddActivity::class.java, bundle)
            }
            R.id.tvDel -> { //删除音乐
                showDelAlert(0)
            }
            R.id.tvToSheet -> {//音乐添加到歌单
                // Empty when nothing is selected, since update() rebuilds musicIds from map alone.
                if (TextUtils.isEmpty(musicIds)) {
                    ToastUtils.showShort(AppUtils.getString(R.string.hint_choose_content))
                    return
                }
                val bundle = Bundle()
                bundle.putString("id", musicIds)
                startActivity(SongSheetAddActivity::class.java, bundle)
            }
        }
    }

    /**
     * 切换模式
     */
    internal fun edit() {
        if (isEdit) {//编辑状态退出编辑
            // Leaving edit mode turns refresh back on, but load-more stays off until the next list
            // response checks it against the total again.
            refresh.setEnableLoadMore(false)
            refresh.setEnableRefresh(true)
            isEdit = false
            rlCheckAll.visibility = View.GONE
            linBottom.visibility = View.GONE
        } else {//非编辑状态进入编辑
            refresh.setEnableLoadMore(false)
            // Refresh and load-more are both off while editing, so the list is not reloaded from
            // the page by the user during selection.
            refresh.setEnableRefresh(false)
            isEdit = true
            linBottom.visibility = View.VISIBLE
            rlCheckAll.visibility = View.VISIBLE
            // Entering edit mode starts with no selection, and update() then resets musicIds and
            // the select-all box.
            map.clear()
            update()
        }
        songAdapter?.notifyDataSetChanged()
    }

    /**
     * 更新列表，判断按钮状态
     */
    internal fun update() {
        // musicIds is rebuilt from scratch each time, so removed selections do not stay in the
        // string.
        musicIds = ""
        for ((_, value) in map) {
            musicIds += "${value.id},"
        }
        // Only the counts are compared, not which songs are in map.
        isCheckAll = map.size == songList.size
        cbSelect.isChecked = isCheckAll
        songAdapter?.notifyDataSetChanged()
    }

    /**
     * 获取详情
     */
    private fun getSheetDetail() {
        HttpRequest.send(HttpManager.request().getSheetDetail(sheetId),
            object : BaseObservableSubscriber<ResultBean<SingerBean>>() {
                override fun onSuccess(t: ResultBean<SingerBean>) {
                    if (t.isSuccess) {
                        // A successful response with null data leaves the header as it was, but
                        // the song list is still requested.
                        t.data?.apply {
                            updateInfo(this)
                        }
                        getSheetMusicList(false)
                    } else {
                        finishRefresh(refresh)
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(msg: String?) {
                    finishRefresh(refresh)
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 获取歌曲列表
     */
    private fun getSheetMusicList(isLoad: Boolean) {
        // PageBean.defNum is a shared counter: from page 2, a load-more asks for page 3, and a
        // failure moves it back to 2.
        if (isLoad) PageBean.defNum++
        else PageBean.defNum = 1
        HttpRequest.send(
            HttpManager.request().getSheetMusicList(sheetId, PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                    // A response arriving after the activity has begun finishing is dropped before
                    // any view is touched.
                    if (isFinishing) {
                        return
                    }
                    finishRefresh(refresh)
                    if (t.isSuccess) {
                        if (!isLoad) {
                            songList.clear()
                        }
                        // A null data or list adds nothing, so a fresh load can leave the list
                        // empty.
                        t.data?.list?.apply {
                            songList.addAll(this)
                        }
                        songAdapter?.notifyDataSetChanged()
                        if (songList.isNotEmpty()) {
                            // When the list is empty the images from before are left in place.
                            ImageLoader.showBlur(songList[0].musicImg, imgBg)
                            ImageLoader.showImage(
                                this@SongSheetDetailActivity,
                                songList[0].musicImg,
                                R.mipmap.logo,
                                imgCover
                            )
                        }
                        // Load-more stays on while fewer songs than the total have arrived, e.g.
                        // 20 of 25; a null total never equals the size, so load-more stays on.
                        if (songList.size == t.data?.total) {
                            refresh.setEnableLoadMore(false)
                        } else {
                            refresh.setEnableLoadMore(true)
                        }
                    } else {
                        if (isLoad) PageBean.defNum--
                        ToastUtils.showShort(t.msg)
                    }
                    // Sent after both success and error responses so the count and the add/edit
                    // buttons follow the current list.
                    handler.sendEmptyMessage(0)
                }

                override fun onFailed(msg: String?) {
                    // Moving the page back means the next load-more asks for the same page again.
                    if (isLoad) PageBean.defNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(msg)
                }
            })
    }

    /**
     * 更新数据
     */
    private fun updateInfo(singerBean: SingerBean) {
        ImageLoader.showImage(this, singerBean.headImg, R.drawable.bg_img_def, imgSingerHead)
        tvSingerName.text = singerBean.nickname
        // Shows the label and the split creation time joined as "label:time".
        tvTime.text = String.format(
            "%s:%s", resources.getString(R.string.tips_create_time),
            AppUtils.splitTime(singerBean.createTime)
        )
        // The title uses the same language fallback rules as the song rows.
        when {
            AppUtils.isZw() -> tvTitle.text =
                (singerBean.nameZw ?: singerBean.name)//繁体
            AppUtils.isEn() -> tvTitle.text =
                (if (!TextUtils.isEmpty(singerBean.nameEn)) singerBean.nameEn else singerBean.name)//英文
            else -> tvTitle.text = singerBean.name
        }
    }

    /**
     * 删除提示
     */
    private fun showDelAlert(type: Int) {
        // The dialog's action object receives type, 0 for a batch delete and 1 for a single song,
        // together with this activity.
        CustomDialog.showBaseView(
            this,
            AppUtils.getString(R.string.delete_tip),
            SongSheetDetailActivityShowDelAlertClosure(type, this)
        )
    }

    /**批量删除歌单内歌曲*/
    internal fun delToSheet(musicIds: String, type: Int) {
        // musicIds is sent exactly as given, trailing comma included, together with this sheet's
        // id.
        HttpRequest.send(
            HttpManager.request().delToSheetMore(musicIds, sheetId),
            SongSheetDetailActivityDelToSheetClosure(this, type)
        )
    }

    // Runs on the main looper and handles only what == 0; returning false leaves the message
    // marked as not handled.
    internal val handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == 0) {
            // Shows the number of songs loaded so far, which matches the sheet total only once
            // every page has arrived.
            tvNumber.text = String.format(
                AppUtils.getString(R.string.music_list_number),
                songList.size
            )
            // With no songs the add button takes the place of the edit button.
            if (songList.size <= 0) {//没有歌单关闭编辑
                tvAddMusic.visibility = View.VISIBLE
                rlEdit.visibility = View.GONE
            } else {
                tvAddMusic.visibility = View.GONE
                rlEdit.visibility = View.VISIBLE
            }
        }
        false
    }
}
