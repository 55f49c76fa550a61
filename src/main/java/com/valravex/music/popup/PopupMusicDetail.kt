/*
 * Shows a bottom popup for one song: a header with cover, title, singer and a price or VIP notice,
 * above a four-column grid of action buttons. update(t) picks which icon and label set fills the
 * shared list, and updateInfo(music) stores the song in musicData, fills the header and refreshes
 * the grid. The grid's binder and click handlers read type and musicData when they run, so both
 * calls should come before the popup is shown. A click on a cell dismisses the popup, then starts
 * an activity, runs the VIP-gated download, or passes a numeric code to onItemClickListener.
 */
package com.valravex.music.popup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.detail.MusicEvaluateActivity
import com.valravex.music.activity.personal.VipPaymentActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.Music
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.utils.AESUtil
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.FileUtils
import com.valravex.music.utils.PlayObjUtils
import com.norvino.baselib.callback.OnCallback
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.utils.AnimUtils
import com.norvino.baselib.utils.ImageLoader

import razerdp.basepopup.BasePopupWindow

class PopupMusicDetail(context: Context) : BasePopupWindow(context) {
    /**
     * Runs before the property initializers below, so it only inflates and sets the layout; the
     * views looked up later by init() and updateInfo come from this content view.
     */
    init { setContentView(onCreateContentView()) }
    /**
     * The single list instance handed to the adapter; update clears and refills it in place, so
     * the adapter always sees the current entries.
     */
    private var list = arrayListOf<OtherBean>()
    /**
     * Menu variant from the last update call: 1, 2 and 6 pick their own sets and any other value
     * picks the default set. The binder and click handler branch on it too.
     */
    var type: Int = 0
    /**
     * Null until init() builds it, so the refresh inside the first update call is skipped.
     */
    private var baseRecyclerAdapter: BaseRecyclerAdapter<OtherBean>? = null
    /**
     * Song set by updateInfo and read by the click handlers; until then it is null and the comment
     * count shows 0.
     */
    var musicData: Music? = null
    /**
     * Receives the codes 2 for position 0, 3 for delete in type 2, 1 for position 3, and 4 or 5
     * for the last two type-6 cells.
     */
    var onItemClickListener: OnItemClickListener<Int>? = null

    /**
     * Default set, paired by index with names; used for every type other than 1, 2 and 6.
     */
    private val imgs = arrayOf(
        R.mipmap.btn_tjdgd,
        R.mipmap.btn_download,
        R.mipmap.btn_comment,
        R.mipmap.btn_share
    )

    private val names = arrayOf(
        context.resources.getString(R.string.tips_add_song_sheet),
        context.resources.getString(R.string.btn_download),
        context.resources.getString(R.string.btn_evaluate),
        context.resources.getString(R.string.tips_share)
    )

    /**
     * Type 2 set: the second cell is delete instead of download.
     */
    private val imgs3 = arrayOf(
        R.mipmap.btn_tjdgd,
        R.mipmap.btn_delete_seven,
        R.mipmap.btn_comment,
        R.mipmap.btn_share
    )

    private val names3 = arrayOf(
        context.resources.getString(R.string.tips_add_song_sheet),
        context.resources.getString(R.string.btn_del),
        context.resources.getString(R.string.btn_evaluate),
        context.resources.getString(R.string.tips_share)
    )

    /**
     * Type 1 set: the third cell opens the singer instead of the evaluate page.
     */
    private val imgs2 = arrayOf(
        R.mipmap.btn_tjdgd,
        R.mipmap.btn_download,
        R.mipmap.btn_ckgs,
        R.mipmap.btn_share
    )

    private val names2 = arrayOf(
        context.resources.getString(R.string.tips_add_song_sheet),
        context.resources.getString(R.string.btn_download),
        context.resources.getString(R.string.btn_look_singer),
        context.resources.getString(R.string.tips_share)
    )


    /**
     * Type 6 set has six entries, so the four-column grid wraps to a second row of two.
     */
    private val imgs4 = arrayOf(
        R.mipmap.btn_tjdgd,
        R.mipmap.ic_cache,
        R.mipmap.ic_singer,
        R.mipmap.btn_share,
        R.mipmap.ic_dtime,
        R.mipmap.ic_sound
    )

    private val names4 = arrayOf(
        context.resources.getString(R.string.tips_add_song_sheet),
        context.resources.getString(R.string.srl_cache),
        context.resources.getString(R.string.btn_look_singer),
        context.resources.getString(R.string.tips_share),
        context.resources.getString(R.string.srl_timing),
        context.resources.getString(R.string.srl_sound_quality)
    )

    /**
     * h caps the popup height through setMaxHeight, applied after the primary constructor has run
     * both init blocks.
     */
    constructor(context: Context, w: Int, h: Int) : this(context) {
        setMaxHeight(h)
    }

    /**
     * Slides in vertically from offset 1f to 0f with 500 as the duration argument; the dismiss
     * animation below runs the same path in reverse.
     */
    override fun onCreateShowAnimation(): Animation? {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation? {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }


    /**
     * Called from the first init block, so the views exist before init() looks them up.
     */
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_music_detail)
    }

    /**
     * Declared after every array, so top-down initialization has filled them before init() calls
     * update; placed higher, update would read arrays that are still unset.
     */
    init {
        setBackPressEnable(true)
        // Anchors the popup at the bottom of the screen, matching the vertical slide animations.
        popupGravity = Gravity.BOTTOM
        init()
    }

    // Fills the menu entries matching the given popup type
    fun update(t: Int) {
        // Clearing first makes repeated calls replace rather than append: update(6) gives six
        // entries, then update(2) gives exactly four.
        list.clear()
        type = t
        if (t == 1) {
            for (i in imgs.indices) {
                val bean = OtherBean()
                bean.img = imgs2[i]
                bean.name = names2[i]
                list.add(bean)
            }
        } else if (t == 2) {
            for (i in imgs3.indices) {
                val bean = OtherBean()
                bean.img = imgs3[i]
                bean.name = names3[i]
                list.add(bean)
            }
        } else if (t == 6) {
            for (i in imgs4.indices) {
                val bean = OtherBean()
                bean.img = imgs4[i]
                bean.name = names4[i]
                list.add(bean)
            }
        } else {
            for (i in imgs.indices) {
                val bean = OtherBean()
                bean.img = imgs[i]
                bean.name = names[i]
                list.add(bean)
            }
        }
        // Null on the first call from init(), where the adapter is then built from the already
        // filled list.
        if (baseRecyclerAdapter != null) baseRecyclerAdapter!!.notifyDataSetChanged()
    }

    /**
     * Stores the song for the click handlers, then fills the header; a null music reaches the else
     * branch of the price check and hides both VIP views.
     */
    fun updateInfo(music: Music?) {
        musicData = music
        val imgLogo = findViewById<RoundedImageView>(R.id.imgLogo)
        val tvName = findViewById<TextView>(R.id.tvName)
        val tvNameSinger = findViewById<TextView>(R.id.tvNameSinger)
        val tvTipsVip = findViewById<TextView>(R.id.tvTipsVip)
        val tvOpenVip = findViewById<TextView>(R.id.tvOpenVip)

        // Prefers musicImg and falls back to img when it is null or empty, with bg_img_def as
        // placeholder.
        if (!TextUtils.isEmpty(music?.musicImg)) {
            ImageLoader.showImage(context, music?.musicImg, R.drawable.bg_img_def, imgLogo)
        } else {
            ImageLoader.showImage(context, music?.img, R.drawable.bg_img_def, imgLogo)
        }
        // Chinese variant uses the Zw fields, English falls back to name when nameEn is empty,
        // anything else uses name and singerName.
        if (AppUtils.isZw) {
            tvName.text = music?.nameZw
            tvNameSinger.text = music?.singerNameZw
        } else if (AppUtils.isEn) {
            tvName.text = if (!TextUtils.isEmpty(music?.nameEn)) music?.nameEn else music?.name
            tvNameSinger.text = music?.singerName
        } else {
            tvName.text = music?.name
            tvNameSinger.text = music?.singerName
        }
        // Price type 0 hides the notice, 1 shows a VIP notice, 2 and 3 show a buy notice with
        // different icons.
        when (music?.priceType) {
            0 -> {
                tvTipsVip.visibility = GONE
                tvOpenVip.visibility = GONE
            }
            1 -> {
                val vip = MyApp.userBean?.vip
                // True only for a signed-in user whose vip equals 1; no user, a null vip or vip 0
                // keeps the open-VIP button visible.
                val bool = MyApp.userBean != null && vip != null && vip == 1
                if (bool) tvOpenVip.visibility = GONE else tvOpenVip.visibility = VISIBLE
                tvTipsVip.visibility = VISIBLE
                tvTipsVip.text = context.resources.getString(R.string.tips_music_vip)
                tvOpenVip.text = context.resources.getString(R.string.btn_open_vip)
                tvTipsVip.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context, R.mipmap.icon_vip
                    ), null, null, null
                )
            }
            2 -> {
                tvTipsVip.visibility = VISIBLE
                tvTipsVip.text = context.resources.getString(R.string.dialog_alert_buy)
                tvOpenVip.visibility = VISIBLE
                tvOpenVip.text = context.resources.getString(R.string.btn_click_buy)
                tvTipsVip.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context, R.mipmap.icon_ff
                    ), null, null, null
                )
                // The notice stays shown unless getPlay reports "1", which hides both the notice
                // and the buy button.
                PlayObjUtils.getPlay(music, "0", object : OnCallback<String> { override fun callback(it: String?) {
                    if (it == "1") {
                        tvTipsVip.visibility = GONE
                        tvOpenVip.visibility = GONE
                    }
                }})
            }
            // Same as type 2, differing only in the icon_ffzj icon.
            3 -> {
                tvTipsVip.visibility = VISIBLE
                tvTipsVip.text = context.resources.getString(R.string.dialog_alert_buy)
                tvOpenVip.visibility = VISIBLE
                tvOpenVip.text = context.resources.getString(R.string.btn_click_buy)
                tvTipsVip.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        context, R.mipmap.icon_ffzj
                    ), null, null, null
                )

                PlayObjUtils.getPlay(music, "0", object : OnCallback<String> { override fun callback(it: String?) {
                    if (it == "1") {
                        tvTipsVip.visibility = GONE
                        tvOpenVip.visibility = GONE
                    }
                }})
            }
            else -> {
                tvTipsVip.visibility = GONE
                tvOpenVip.visibility = GONE
            }
        }
        // Rebinds the grid so the comment count cell picks up the new musicData.
        if (baseRecyclerAdapter != null) baseRecyclerAdapter!!.notifyDataSetChanged()
    }

    /**
     * Wires the grid and the header buttons once, at construction.
     */
    private fun init() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        val tvUnLog = findViewById<TextView>(R.id.tvUnLog)
        val tvOpenVip = findViewById<TextView>(R.id.tvOpenVip)
        // type is still 0 here, so the default set fills the list before the adapter exists.
        update(type)

        recyclerView.layoutManager = GridLayoutManager(context, 4)
        baseRecyclerAdapter = BaseRecyclerAdapter(list, R.layout.popup_music_detail_list, object :
            OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linShare = viewHolder.getCurrentView(R.id.linShare) as LinearLayout
                val imgLogo = viewHolder.getCurrentView(R.id.imgLogo) as ImageView
                val tvShare = viewHolder.getCurrentView(R.id.tvShare) as TextView
                val tvNum = viewHolder.getCurrentView(R.id.tvNum) as TextView

                // Uses bg_img_def when the entry has no image.
                ImageLoader.showImage(context, list[position].img ?: R.drawable.bg_img_def, imgLogo)
                tvShare.text = list[position].name
                // Type 1 hides the count on every cell; types other than 1 and 2 show it only on
                // the third cell.
                if (type == 1) {
                    tvNum.visibility = GONE
                } else if (type != 2) {
                    if (position == 2) {
                        tvNum.visibility = VISIBLE
                        // A null musicData or commentNum shows "0"; a commentNum of 12 shows "12".
                        val commentNum = musicData?.commentNum ?: 0
                        val format = String.format("%s", commentNum)
                        tvNum.text = format
                    } else {
                        tvNum.visibility = GONE
                    }
                }

                linShare.setOnClickListener {
                    // Dismisses before acting, so the popup closes whichever branch runs.
                    dismiss()
                    // Positions 0, 3, 4 and 5 are forwarded to the listener under their own codes
                    when (position) {
                        0 -> {
                            onItemClickListener?.onClick(2)
                        }
                        1 -> {
                            // In type 2 the second cell is delete, forwarded as code 3 and
                            // returning before the VIP check.
                            if (type == 2) {
                                onItemClickListener?.onClick(3)
                                return@setOnClickListener
                            }
                            val vip = MyApp.userBean?.vip
                            val bool =
                                MyApp.userBean != null && vip != null && vip == 1
                            // VIP users download only if getPlay reports "1"; non-VIP users get
                            // the not-VIP toast.
                            if (bool) {
                                PlayObjUtils.getPlay(musicData, "0", object : OnCallback<String> { override fun callback(it: String?) {
                                    if (it == "1") {
                                        FileUtils.downloadMusic(musicData, object : OnCallback<String> { override fun callback(t: String?) {} })
                                    }
                                }})
                            } else ToastUtils.showShort(
                                AppUtils.getString(R.string.alert_not_vip_down)
                            )
                        }
                        2 -> {
                            // Types 1 and 6 have the singer cell here; the other types open the
                            // evaluate page.
                            if (type == 1 || type == 6) {
                                context.startActivity(Intent(context, SingerDetailActivity::class.java)
                                    .putExtra("id", musicData?.singerId)
                                    .putExtra("userid", musicData?.id.toString()))
                            } else {
                                val intent = Intent(context, MusicEvaluateActivity::class.java)
                                val bundle = Bundle()
                                bundle.putParcelable("music", musicData)
                                // Also stores the song in AESUtil.musicData alongside the parcel
                                // in the bundle.
                                AESUtil.musicData = musicData
                                intent.putExtras(bundle)
                                context.startActivity(intent)
                            }
                        }
                        3 -> {
                            onItemClickListener?.onClick(1)
                        }
                        4 -> {
                            onItemClickListener?.onClick(4)
                        }
                        5 -> {
                            onItemClickListener?.onClick(5)
                        }
                    }
                }
            }
        })
        recyclerView.adapter = baseRecyclerAdapter

        // tvUnLog only closes the popup.
        tvUnLog.setOnClickListener {
            dismiss()
        }
        // Price type 1 opens VIP payment and 2 calls showBuy; the callback result is not used.
        tvOpenVip.setOnClickListener {
            when (musicData?.priceType) {
                1 -> {
                    context.startActivity(
                        Intent(context, VipPaymentActivity::class.java)
                    )
                }
                2 -> {
                    PlayObjUtils.showBuy(musicData, object : OnCallback<Int> { override fun callback(t: Int?) {} })
                }
            }
        }
    }

}
