/*
 * Shows a paged list of songs loaded for the sheet id passed in the intent, lets the user tick
 * songs one by one or all at once, and sends the ticked songs' music ids to be added to that
 * sheet. initView reads the sheet id and builds the adapter, whose bind callback fills in
 * localized text and turns row taps into changes to the selection map. initData connects
 * pull-to-refresh and load-more to getSheetMusicList and loads the first page. update keeps the
 * header checkbox in step with the map, and the right title button passes the joined ids to
 * addToSheet, which closes the screen with RESULT_OK on success.
 */
package com.valravex.music.activity.music

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_music_add.*

class MusicAddActivity : BaseActivity(), IClickListener {

    private var songAdapter: BaseRecyclerAdapter<Music>? = null
    private var isCheckAll = false //全选 或 取消全选
    // Keys are positions in songList and values are the Music at that position, so the map only
    // makes sense against the list as it was when the items were ticked.
    private var map = HashMap<Int, Music>()//记录选择的item
    private val songList = ArrayList<Music>()//歌曲列表
    private var sheetId = ""

    override fun layoutID() = R.layout.activity_music_add

    override fun initView() {
        MyBarUtils.setTitle(
            this,
            true,
            this.findViewById<View>(R.id.titleView) as TitleView
        )
        // Falls back to an empty string when the extra is absent, and that value is sent unchanged
        // in both the list request and the add request.
        this.sheetId = intent.extras?.getString("sheetId") ?: ""
        rvSongSheet.layoutManager = LinearLayoutManager(this)
        songAdapter = BaseRecyclerAdapter<Music>(
            songList,
            R.layout.view_song_sheet_edit_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val cbSelect = viewHolder.getCurrentView<CheckBox>(R.id.cbSelect)
                    val linMusicContent =
                        viewHolder.getCurrentView<LinearLayout>(R.id.linMusicContent)
                    val tvSongSheetName =
                        viewHolder.getCurrentView<TextView>(R.id.tvSongSheetName)
                    val tvSingerName = viewHolder.getCurrentView<TextView>(R.id.tvSingerName)
                    val rlMore = viewHolder.getCurrentView<RelativeLayout>(R.id.rlMore)
                    // The more-options area is hidden because rows on this screen are only used
                    // for selecting.
                    rlMore?.visibility = View.GONE
                    // Title precedence: the Zw branch uses nameZw when it is non-null, even if it
                    // is empty; the En branch uses nameEn only when it is non-empty; every other
                    // case uses name.
                    if (AppUtils.isZw()) {
                        tvSongSheetName?.text = songList[position].nameZw ?: songList[position].name
                        // The album check uses the base albumName in every branch, so albumNameZw
                        // is shown only when albumName is non-empty; for example singer "A" and
                        // album "B" give "A.B".
                        if (!TextUtils.isEmpty(songList[position].albumName)) {
                            tvSingerName?.text = String.format(
                                "%s.%s",
                                songList[position].singerNameZw ?: songList[position].singerName,
                                songList[position].albumNameZw ?: songList[position].albumName
                            )
                        } else {
                            tvSingerName?.text = String.format(
                                "%s",
                                songList[position].singerNameZw ?: songList[position].singerName
                            )
                        }
                    } else if (AppUtils.isEn()) {
                        tvSongSheetName?.text =
                            if (!TextUtils.isEmpty(songList[position].nameEn)) songList[position].nameEn else songList[position].name
                        if (!TextUtils.isEmpty(songList[position].albumName)) {
                            tvSingerName?.text = String.format(
                                "%s.%s",
                                songList[position].singerName,
                                songList[position].albumName
                            )
                        } else {
                            tvSingerName?.text =
                                String.format("%s", songList[position].singerName)
                        }
                    } else {
                        tvSongSheetName?.text = songList[position].name
                        if (!TextUtils.isEmpty(songList[position].albumName)) {
                            tvSingerName?.text = String.format(
                                "%s.%s",
                                songList[position].singerName,
                                songList[position].albumName
                            )
                        } else {
                            tvSingerName?.text =
                                String.format("%s", songList[position].singerName)
                        }
                    }

                    cbSelect?.visibility = View.VISIBLE
                    // Every bind sets the checked state explicitly, so a recycled row view never
                    // keeps the state of the song it showed before.
                    if (isCheckAll) {
                        //全选
                        cbSelect?.isChecked = isCheckAll
                    } else {
                        // When isCheckAll is false, a row is shown as checked only if its position
                        // is in the map.
                        cbSelect?.isChecked = map[position] != null
                    }
                    // Tapping the content area flips the row checkbox and adds or removes that
                    // position in the map; update then refreshes the header checkbox and redraws
                    // every row.
                    linMusicContent?.setOnClickListener {
                        // Uses !! on cbSelect, so this relies on the row layout containing
                        // cbSelect.
                        cbSelect!!.isChecked = !cbSelect.isChecked
                        if (cbSelect.isChecked) {
                            //已选
                            map[position] = songList[position]
                        } else {
                            //未选
                            map.remove(position)
                        }
                        update()
                    }
                }
            })
        rvSongSheet.adapter = songAdapter
    }

    override fun initData() {
        // A pull-to-refresh reloads from page 1, and load-more requests the next page.
        refresh.setOnRefreshListener { getSheetMusicList(false) }
        refresh.setOnLoadMoreListener { getSheetMusicList(true) }
        getSheetMusicList(false)
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        rlCheckAll.setOnClickListener(this)
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.rlCheckAll -> {
                // This cbSelect is the header select-all box, not the one in a row. Checking it
                // puts every loaded song into the map, which covers only the pages fetched so far.
                cbSelect.isChecked = !cbSelect.isChecked
                if (cbSelect.isChecked) {
                    //已选
                    for (i in songList.indices) map[i] =
                        songList[i]
                } else {
                    //未选
                    map.clear()
                }
                update()
            }
            R.id.btnRightText -> {
                if (map.isEmpty()) {
                    ToastUtils.showShort(AppUtils.getString(R.string.hint_choose_content))
                    return
                }
                // Builds a comma-joined id string with a trailing comma: ids 5 and 9 give "5,9,".
                // The order follows HashMap iteration, not list order.
                var musicId = ""
                for ((_, value) in map) {
                    musicId+=value.musicId+","
                }
                addToSheet(musicId)

            }
            else -> {
            }
        }
    }

    /**
     * 获取歌曲列表
     */
    private fun getSheetMusicList(isLoad: Boolean) {
        // PageBean.defNum is a shared page counter. Load-more increments it before the request,
        // and both failure paths decrement it so a retry asks for the same page: page 2 becomes 3,
        // and a failure sets it back to 2.
        if (isLoad) {
            PageBean.defNum = PageBean.defNum+1
        } else {
            PageBean.defNum = 1
        }
        HttpRequest.send(
            HttpManager.request()
                .getSheetMusicPreList(sheetId, PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>?>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<Music>>?>) {
                    finishRefresh(refresh)
                    t.let {
                        if (it.isSuccess) {

                            // A refresh replaces the list, and load-more appends to it.
                            if (!isLoad) {
                                songList.clear()
                            }
                            it.data?.list?.let { it1 -> songList.addAll(it1) }
                            songAdapter?.let {
                                songAdapter!!.notifyDataSetChanged()
                            }

                            // The list counts as full only when the loaded count equals the server
                            // total; for example 40 of 40 disables load-more. When data is null,
                            // isFull is false and load-more stays enabled.
                            val isFull = t.data?.let { songList.size == it.total } ?: false
                            if (isFull) {
                                refresh.setEnableLoadMore(false)
                            } else {
                                refresh.setEnableLoadMore(true)
                            }
                        } else {
                            // A response that is not successful is handled like a failure: it
                            // rolls back the page increment and shows the server message.
                            if (isLoad) PageBean.defNum = PageBean.defNum - 1
                            ToastUtils.showShort(it.msg)
                        }
                    }
                }

                override fun onFailed(t: String?) {
                    finishRefresh(refresh)
                    if (isLoad) PageBean.defNum = PageBean.defNum - 1
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     *改变选择状态
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun update() {
        // The header box is checked only when every loaded song is selected. An empty list with an
        // empty map also counts, since 0 equals 0.
        if (map.size == songList.size) {
            cbSelect.isChecked = true
        } else {
            cbSelect.isChecked = false
        }
        songAdapter?.notifyDataSetChanged()
    }

    private fun addToSheet(musicIds:String) {
        HttpRequest.send(
            HttpManager.request()
                .addToSheetMore(musicIds, sheetId),
            object : BaseObservableSubscriber<ResultBean<String?>>(this@MusicAddActivity as Activity?) {
                override fun onSuccess(t: ResultBean<String?>) {
                    // The server message is shown whether or not the add succeeded.
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        // RESULT_OK tells the launching screen that songs were added before this
                        // one finishes.
                        this@MusicAddActivity.setResult(Activity.RESULT_OK)
                        finish()
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })

    }
}
