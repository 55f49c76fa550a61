/*
 * Bottom sheet listing the current play queue, where the user can jump to a track, remove one, or
 * clear them all. musicList is filled from PlayerManager by addAll. The adapter is bound to that
 * same ArrayList instance, so every change is made in place and followed by notifyDataSetChanged.
 * currentPosition picks the highlighted row and is refreshed by updatePosition or by tapping a
 * row. Removals go to PlayQueueLoader first and then to the local list, and tvTotalNum is
 * rewritten after each change.
 */
package com.valravex.music.popup

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.valravex.music.R
import com.valravex.music.bean.Music
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.player.PlayerManager
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.utils.AnimUtils

import razerdp.basepopup.BasePopupWindow

class PopupMusicList : BasePopupWindow {
    /**
     * The class has no primary constructor, so this block and the property initializers run during
     * the super call, before either constructor body. That means musicList already exists when
     * init() hands it to the adapter.
     */
    init { setContentView(onCreateContentView()) }

    /**
     * The adapter keeps this exact list, so assigning a new list to the field would leave the
     * adapter showing the old one; that is why addAll clears and refills it instead.
     */
    @JvmField
    var musicList: ArrayList<Music> = arrayListOf()
    private var linearLayoutManager: LinearLayoutManager? = null
    var adapter: BaseRecyclerAdapter<Music>? = null
    var tvTotalNum: TextView? = null
    private var currentPosition:Int = 0

    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }
    /**
     * This does the same setup as the one-argument constructor, plus a height cap of h.
     */
    constructor(context: Context,w:Int,h:Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }
    /**
     * 获取播放列表
     */
    fun addAll() {
        // A null or empty queue leaves the list empty and shows a count of 0; otherwise the count
        // is the queue size, so a queue of 12 tracks formats the string with 12.
        val data = PlayerManager.getPlayList()
        musicList.clear()
        if (data != null && data.isNotEmpty()) {
            musicList.addAll(data)
            tvTotalNum?.run {
                text = String.format(AppUtils.getString(R.string.music_list_number), data.size)
            }
        } else {
            tvTotalNum?.run {
                text = String.format(AppUtils.getString(R.string.music_list_number), 0)
            }
        }
        adapter?.notifyDataSetChanged()

    }

    /**
     * 获得播放位置
     */
    fun updatePosition() {
        // Call this after addAll so the index refers to a loaded row; the full refresh moves the
        // highlight, and the scroll puts the playing row at the top with offset 0.
        currentPosition = PlayerManager.position()
        LogUtils.e("===当前播放位置---$currentPosition")
        adapter?.notifyDataSetChanged()
        linearLayoutManager?.scrollToPositionWithOffset(currentPosition, 0)
    }
    /**
     * The views are wired once here; the adapter callback below binds each row when it is shown.
     */
    private fun init() {
        val tvClose = findViewById<TextView>(R.id.tvClose)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val rlDelAll = findViewById<RelativeLayout>(R.id.rlDelAll)
        tvTotalNum = findViewById(R.id.tvTotalNum)
        tvTotalNum?.run {
            text = String.format(context.resources.getString(R.string.music_list_number), "0")
        }
        linearLayoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = linearLayoutManager!!
        adapter = BaseRecyclerAdapter(
            musicList,
            R.layout.popup_music_play_list,
            object : OnBindViewListener {

                override fun onItemViewBinding(
                    viewHolder: BaseViewHolder,
                    position: Int
                ) {
                    val tvMusicName = viewHolder.getCurrentView(R.id.tvMusicName) as TextView
                    val tvMusicAuthor = viewHolder.getCurrentView(R.id.tvMusicAuthor) as TextView
                    val rlClose = viewHolder.getCurrentView(R.id.rlClose) as RelativeLayout
                    val linMusicContent = viewHolder.getCurrentView(R.id.linMusicContent) as LinearLayout
                    val music = musicList[position]
                    // For the title, isZw falls back to name only when nameZw is null, while isEn
                    // also falls back when nameEn is empty.
                    if (AppUtils.isZw) {
                        tvMusicName.text = music.nameZw ?: music.name
                    } else if (AppUtils.isEn) {
                        tvMusicName.text =  if (TextUtils.isEmpty(music.nameEn)) music.name  else music.nameEn
                    } else {
                        tvMusicName.text = music.name
                    }
                    // The author line is blanked only when both singer names are empty; otherwise
                    // the language flag picks which name follows the dash.
                    if (TextUtils.isEmpty(music.singerName) && TextUtils.isEmpty(music.singerNameZw)) {
                        tvMusicAuthor.text = ""
                    } else {
                        if (AppUtils.isZw) {
                            tvMusicAuthor.text =  String.format("- %s", musicList[position].singerNameZw)
                        } else {
                            tvMusicAuthor.text =  String.format("- %s", musicList[position].singerName)
                        }
                    }
                    val priceType = musicList[position].priceType
                    // Each branch sets the left drawable explicitly and the else clears it,
                    // because a recycled holder would otherwise keep an earlier row's icon.
                    when (priceType) {
                        1 -> tvMusicName.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.mipmap.icon_vip),
                            null,
                            null,
                            null
                        )
                        2 -> tvMusicName.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.mipmap.icon_ff),
                            null,
                            null,
                            null
                        )
                        3 -> tvMusicName.setCompoundDrawablesWithIntrinsicBounds(
                            ContextCompat.getDrawable(context, R.mipmap.icon_ffzj), null, null, null
                        )
                        else ->
                            tvMusicName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    // Both branches set both colours for the same recycling reason; only the row
                    // at currentPosition gets the highlight colour.
                    if (position == currentPosition) { //当前播放
                        tvMusicName.setTextColor(Color.parseColor("#2CB492"))
                        tvMusicAuthor.setTextColor(Color.parseColor("#2CB492"))
                    } else {
                        tvMusicName.setTextColor(Color.parseColor("#999999"))
                        tvMusicAuthor.setTextColor(Color.parseColor("#999999"))
                    }
                    // position is the value captured at bind time; the full refresh right after
                    // the removal rebinds every row, so later taps see the shifted indices. The
                    // queue loader is told first so it and the local list drop the same item.
                    rlClose.setOnClickListener { v ->
                        PlayQueueLoader.removeObj(position, musicList[position])
                        musicList.removeAt(position)
                        adapter?.notifyDataSetChanged()
                        tvTotalNum?.run {
                            text = String.format(AppUtils.getString(R.string.music_list_number), musicList.size)
                        }
                    }
                    // The tapped index goes straight to PlayerManager.play, which relies on
                    // musicList keeping the same order as the PlayerManager.getPlayList result
                    // loaded by addAll.
                    linMusicContent.setOnClickListener { v ->
                        currentPosition = position
                        adapter?.notifyDataSetChanged()
                        PlayerManager.play(position)
                        dismiss()
                    }
                }
            }
        )
        recyclerView.adapter = adapter
        // Nothing is cleared until the dialog reports 1; any other callback value leaves the queue
        // untouched.
        rlDelAll.setOnClickListener {
            CustomDialog.showBaseView(
                context,
                context.resources.getString(R.string.delete_tip2),
                object : OnCallback<Int?> {
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            PlayQueueLoader.clearQueue()
                            musicList.clear()
                            adapter?.notifyDataSetChanged()
                            tvTotalNum?.run {
                                text = String.format(
                                    context.resources.getString(R.string.music_list_number),
                                    "0"
                                )
                            }                        }
                    }
                })
        }
        tvClose.setOnClickListener { v -> dismiss() }
    }

    /**
     * Show and dismiss use the same helper with start and end swapped, so the sheet slides out
     * along the path it came in on.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_music_list)
    }
}
