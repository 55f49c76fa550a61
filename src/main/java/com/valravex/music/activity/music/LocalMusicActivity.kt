/*
 * Lists downloaded songs, opens actions for one song from a popup on each row, and supports
 * deleting several songs at once. Songs are read on an IO coroutine and copied into musicList on
 * the main thread. A message 0 to the main-looper handler then refreshes the adapter and the total
 * count. Each time a row is bound, the bind callback reads isEdit and delMap, so edit() only flips
 * that state and rebinds every row. A row's more button stores its position in selectIndex before
 * the popup opens, and the popup's item callback reads selectIndex to pick the song.
 */
package com.valravex.music.activity.music

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.detail.MusicEvaluateActivity
import com.valravex.music.bean.Music
import com.valravex.music.db.DBDownUtils
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.popup.PopupLocalMusic
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.MyBarUtils

import kotlinx.android.synthetic.main.activity_local_music.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Implements IClickListener so that the title back button, the title right image and the delete
 * bar all go through onClickView.
 */
class LocalMusicActivity : BaseActivity(), IClickListener {

    /**
     * Backs the adapter directly. It is only cleared and refilled inside the block that
     * scanLocalMusic posts to the main thread, so the IO thread never changes it while rows are
     * binding.
     */
    internal val musicList = ArrayList<Music>()
    internal var isEdit = false
    /**
     * Maps an adapter position to the song checked at that position. A key being present is what
     * makes that row's checkbox show as checked when the row is rebound.
     */
    internal val delMap = HashMap<Int, Music>()

    internal var musicAdapter: BaseRecyclerAdapter<Music>? = null
    private var popupLocalMusic: PopupLocalMusic? = null
    private var popupShare: PopupShare2? = null
    /**
     * Position of the row whose more button was tapped last, read later by the popup item
     * callback; starts at 0.
     */
    internal var selectIndex = 0
    /**
     * The SupervisorJob keeps one failing child from cancelling the scope, so later loads and
     * popup actions can still be launched.
     */
    private var ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun layoutID(): Int {
        return R.layout.activity_local_music
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))
        rvMusic.isNestedScrollingEnabled = false
        rvMusic.layoutManager = LinearLayoutManager(this)
        musicAdapter = BaseRecyclerAdapter(
            musicList,
            R.layout.view_local_music_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(baseViewHolder: BaseViewHolder, i: Int) {
                    val linMusicContent = baseViewHolder.getCurrentView<LinearLayout>(R.id.linMusicContent)
                    val rlMore = baseViewHolder.getCurrentView<RelativeLayout>(R.id.rlMore)
                    val imgMore = baseViewHolder.getCurrentView<ImageView>(R.id.imgMore)
                    val cb = baseViewHolder.getCurrentView<CheckBox>(R.id.cb)
                    val tvName = baseViewHolder.getCurrentView<TextView>(R.id.tvName)
                    val tvDes = baseViewHolder.getCurrentView<TextView>(R.id.tvDes)

                    // The title falls back to name when the localized name is missing: a null
                    // nameZw, or an empty or null nameEn. For example, singerName "S" with album
                    // "A" gives the subtitle "S.A", and an empty album gives just "S".
                    if (AppUtils.isZw()) {
                        tvName.text = musicList[i].nameZw ?: musicList[i].name
                        if (TextUtils.isEmpty(musicList[i].album)) {
                            tvDes.text =
                                String.format("%s", musicList[i].singerNameZw ?: musicList[i].singerName)
                        } else {
                            tvDes.text =
                                String.format("%s.%s", musicList[i].singerName, musicList[i].albumZw ?: musicList[i].album)
                        }
                    } else if (AppUtils.isEn()) {
                        tvName.text =
                            if (!TextUtils.isEmpty(musicList[i].nameEn)) musicList[i].nameEn else musicList[i].name
                        if (TextUtils.isEmpty(musicList[i].album)) {
                            tvDes.text = String.format("%s", musicList[i].singerName)
                        } else {
                            tvDes.text =
                                String.format("%s.%s", musicList[i].singerName, musicList[i].album)
                        }
                    } else {
                        tvName.text = musicList[i].name
                        if (TextUtils.isEmpty(musicList[i].album)) {
                            tvDes.text = String.format("%s", musicList[i].singerName)
                        } else {
                            tvDes.text =
                                String.format("%s.%s", musicList[i].singerName, musicList[i].album)
                        }
                    }

                    // priceType 1, 2 and 3 each set their own left icon. Any other value clears
                    // all drawables, so a recycled view does not keep the icon from a row it
                    // showed before.
                    when (musicList[i].priceType) {
                        1 -> {
                            tvDes.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    this@LocalMusicActivity,
                                    R.mipmap.icon_vip
                                ), null, null, null
                            )
                        }
                        2 -> {
                            tvDes.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    this@LocalMusicActivity,
                                    R.mipmap.icon_ff
                                ), null, null, null
                            )
                        }
                        3 -> {
                            tvDes.setCompoundDrawablesWithIntrinsicBounds(
                                ContextCompat.getDrawable(
                                    this@LocalMusicActivity,
                                    R.mipmap.icon_ffzj
                                ), null, null, null
                            )
                        }
                        else -> {
                            tvDes.setCompoundDrawablesWithIntrinsicBounds(
                                null, null,
                                null, null
                            )
                        }
                    }

                    // A null userBean counts as non-VIP here. For non-VIP users, priceType 1 rows
                    // are dimmed: alpha 0x80 on the title is about half opacity, 0xCC on the
                    // subtitle is about 80%, and the more icon is at 0.5. Every branch sets the
                    // colors and the alpha, so recycled views are always reset.
                    if (MyApp.userBean?.vip == 1) {
                        tvName.setTextColor(Color.parseColor("#333333"))
                        tvDes.setTextColor(Color.parseColor("#999999"))
                        imgMore.alpha = 1.0f
                    } else {
                        if (musicList[i].priceType == 1) {
                            tvName.setTextColor(Color.parseColor("#80333333"))
                            tvDes.setTextColor(Color.parseColor("#CC999999"))
                            imgMore.alpha = 0.5f
                        } else {
                            tvName.setTextColor(Color.parseColor("#333333"))
                            tvDes.setTextColor(Color.parseColor("#999999"))
                            imgMore.alpha = 1.0f
                        }
                    }
                    // The checked state is restored from delMap because the checkbox view is
                    // reused across positions.
                    if (isEdit) {
                        cb.visibility = View.VISIBLE
                        rlMore.visibility = View.GONE
                        cb.isChecked = delMap[i] != null
                    } else {
                        cb.visibility = View.GONE
                        rlMore.visibility = View.VISIBLE
                    }

                    // In edit mode a tap flips the checkbox and mirrors the change into delMap.
                    // Otherwise the whole musicList becomes the play queue, and the detail screen
                    // opens with the song id as a string and the row's position i in that list.
                    linMusicContent.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            if (isEdit) {
                                cb.isChecked = !cb.isChecked
                                if (cb.isChecked) {
                                    delMap.put(i, musicList[i])
                                } else {
                                    delMap.remove(i)
                                }
                            } else {
                                PlayQueueLoader.resetQueue(musicList)
                                val bundle = Bundle()
                                bundle.putString("id", musicList[i].id.toString())
                                bundle.putInt("position", i)
                                startActivity(MusicDetailActivity::class.java, bundle)
                            }
                        }
                    })

                    // Tapping while the popup is already showing only dismisses it. Otherwise the
                    // popup gets this row's song before it is shown.
                    rlMore.setOnClickListener {
                        selectIndex = i
                        popupLocalMusic?.apply {
                            if (isShowing) {
                                dismiss()
                            } else {
                                updateMusic(musicList[i])
                                showPopupWindow()
                            }
                        }
                    }
                }
            })
        rvMusic.adapter = musicAdapter
        rvMusic.isFocusable = false

        // Both popups are created once and reused for every row; they are given the chosen song
        // each time they are opened.
        popupLocalMusic = PopupLocalMusic(this)
        popupShare = PopupShare2(this)

        // The popup is dismissed before any action. Code 0 opens SongSheetAddActivity with the
        // song id. Code 1 launches a job on the IO scope and passes it this activity. Code 2
        // stores the song in AESUtil.musicData and also passes it as a parcelable to
        // MusicEvaluateActivity. Code 3 toggles the share popup with "0" and the song. A null or
        // any other code does nothing more.
        popupLocalMusic?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                popupLocalMusic?.dismiss()
                if (t == 0) {
                    val bundle = Bundle()
                    bundle.putString("id", musicList[selectIndex].id.toString())
                    startActivity(SongSheetAddActivity::class.java, bundle)
                } else if (t == 1) {
                    try {
                        ioScope.launch(
                            Dispatchers.IO,
                            block = LocalMusicActivityInitViewOnClickClosure2x1(this@LocalMusicActivity)
                        )
                    } catch (e: Exception) {

                    }
                } else if (t == 2) {
                    val bundle = Bundle()
                    AESUtil.musicData = musicList[selectIndex]
                    bundle.putParcelable("music", musicList[selectIndex])
                    startActivity(MusicEvaluateActivity::class.java, bundle)
                } else if (t == 3) {
                    popupShare?.apply {
                        if (isShowing) {
                            dismiss()
                        } else {
                            updateData(0.toString(), musicList[selectIndex])
                            showPopupWindow()
                        }
                    }
                }
            }
        }
    }

    /**
     * The load starts first; its result arrives later through the handler on the main thread,
     * after the listeners below are set.
     */
    override fun initData() {
        scanLocalMusic()

        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightImg.setOnClickListener(this)
        rlDel.setOnClickListener(this)
    }

    /**
     * Leaving edit mode clears delMap, so the next edit session starts with nothing selected. A
     * full refresh is needed because every visible row's checkbox and more button depend on
     * isEdit.
     */
    internal fun edit() {
        if (isEdit) {
            isEdit = false
            rlDel.visibility = View.GONE
            delMap.clear()
        } else {
            isEdit = true
            rlDel.visibility = View.VISIBLE
        }

        musicAdapter?.notifyDataSetChanged()
    }

    /**
     * The database records are turned into JSON and parsed back as a list of Music, which converts
     * them to the type the adapter uses. If parsing gives null, the list keeps its old contents
     * and no refresh is sent.
     */
    internal fun scanLocalMusic() {
        ioScope.launch(Dispatchers.IO) {
            val json = GsonUtils.toJson(DBDownUtils.queryAll())
            val arr = GsonUtils.GsonToList(json, Music::class.java)
            arr?.apply {
                // The list is replaced on the main thread, and the refresh message goes through
                // the same handler afterwards. So the adapter is notified only after musicList
                // already holds the new songs.
                handler.post {
                    musicList.clear()
                    musicList.addAll(arr)
                    handler.sendEmptyMessage(0)
                }
            }
        }
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.btnBack -> {
                finish()
            }
            R.id.btnRightImg -> {
                edit()
            }
            // With nothing selected, a toast is shown and no dialog opens. In the dialog, a result
            // of 1 starts a job on the IO scope with this activity; any other result does nothing.
            R.id.rlDel -> {
                if (delMap.isEmpty()) {
                    ToastUtils.showShort(AppUtils.getString(R.string.hint_choose_content))
                    return
                }
                CustomDialog.showBaseView(
                    this,
                    AppUtils.getString(R.string.delete_tip),
                    object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                            if (t == 1) {
                                try {
                                    ioScope.launch(
                                        Dispatchers.IO,
                                        block = LocalMusicActivityOnClickViewCallbackClosure1x1(this@LocalMusicActivity)
                                    )
                                } catch (e: Exception) {
                                }

                            }
                        }
                    })
            }
        }
    }

    // Message 0: the local list was reloaded, refresh the list and the total count
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {

        // Runs on the main looper. The count comes from the string resource formatted with
        // musicList.size, for example 12 after twelve songs are loaded.
        when (it.what) {
            0 -> {
                LogUtils.e("===收到更新===" + musicList.size)
                musicAdapter?.notifyDataSetChanged()
                tvTotalNum.text =
                    String.format(resources.getString(R.string.tips_total_music_number), musicList.size)
            }
        }
        // Returning false lets the Handler fall back to its own handleMessage, which does nothing
        // for a plain Handler like this one.
        false
    })
}
