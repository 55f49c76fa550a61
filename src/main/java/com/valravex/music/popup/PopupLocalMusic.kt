/*
 * Shows a bottom-anchored action sheet for a single track, with a header above a four-column grid
 * of actions. The header holds artwork, the localized title and artist, and a price hint. update()
 * picks which action set fills the shared list according to type. updateMusic() fills the header
 * and stores the track whose comment count the grid reads. Both methods refresh the adapter, which
 * does not exist yet when update() first runs from init(); grid taps only report a position to
 * onItemClickListener, while the header button either starts a purchase or opens the VIP payment
 * screen.
 */
package com.valravex.music.popup

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.personal.VipPaymentActivity
import com.valravex.music.bean.Music
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.utils.AnimUtils
import com.norvino.baselib.utils.ImageLoader

import razerdp.basepopup.BasePopupWindow

class PopupLocalMusic : BasePopupWindow {
    /**
     * Runs before the property initializers, so the layout is inflated before names and the other
     * fields are built.
     */
    init { setContentView(onCreateContentView()) }
    /**
     * Selects the action set in update(): 3, then 1 or 2, then anything else; init() builds the
     * grid with the default 0.
     */
    var type = 0
    private var list= ArrayList<OtherBean>()
    var onItemClickListener: OnItemClickListener<Int>? = null
    /**
     * Parallel to names by index; types 1 and 2 use all six entries, and other types except 3 stop
     * after the first four.
     */
    private val imgs = arrayOf(
        R.mipmap.btn_tjdgd,
        R.mipmap.btn_delete_seven,
        R.mipmap.btn_comment,
        R.mipmap.btn_share,
        R.mipmap.btn_shoucang,
        R.mipmap.btn_gm
    )
    private val names = arrayOf(
        context.resources.getString(R.string.tips_add_song_sheet),
        context.resources.getString(R.string.btn_del),
        context.resources.getString(R.string.tips_evaluate),
        context.resources.getString(R.string.tips_share),
        context.resources.getString(R.string.tips_collect),
        context.resources.getString(R.string.btn_buy)
    )
    /**
     * Parallel to names2 and used only when type is 3, giving add, download, evaluate, share and
     * delete.
     */
    private val imgs2 = arrayOf(
        R.mipmap.btn_tjdgd,
        R.mipmap.btn_download,
        R.mipmap.btn_comment,
        R.mipmap.btn_share,
        R.mipmap.btn_delete_seven
    )
    private val names2 = arrayOf(
        context.resources.getString(R.string.tips_add_song_sheet),
        context.resources.getString(R.string.btn_download),
        context.resources.getString(R.string.tips_evaluate),
        context.resources.getString(R.string.tips_share),
        context.resources.getString(R.string.btn_del)
    )
    private var musicData: Music? = null
    private var baseRecyclerAdapter: BaseRecyclerAdapter<OtherBean>? = null

    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    constructor(context: Context, w:Int, h:Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * Example: update(3) yields five cells, update(1) or update(2) six, and update(0) four. In
     * each set position 2 is the evaluate cell, which the binder pairs with the comment count. The
     * meaning of the other positions depends on type, so click handlers must read positions
     * against the current type.
     */
    fun update(t: Int) {
        // The list is cleared and refilled in place rather than replaced, because the adapter and
        // the bind callback both hold this same list reference.
        list.clear()
        this.type = t
        if (this.type==3){
            for (i in imgs2.indices) {
                val bean = OtherBean()
                bean.img = imgs2[i]
                bean.name = names2[i]
                list.add(bean)
            }
        }else{
            for (i in imgs.indices) {
                if (this.type==1||this.type==2){
                    val bean = OtherBean()
                    bean.img = imgs[i]
                    bean.name = names[i]
                    list.add(bean)
                }else{
                    // Stops at index 4, leaving out collect and buy.
                    if (i==4)break
                    val bean = OtherBean()
                    bean.img = imgs[i]
                    bean.name = names[i]
                    list.add(bean)
                }
            }
        }
        // Uses ?. because the first call comes from init() before the adapter is created.
        baseRecyclerAdapter?.notifyDataSetChanged()
    }

    /**
     * A null track leaves the header texts null and hides both price views, since every price
     * check below fails.
     */
    fun updateMusic(music: Music?) {
        this.musicData=music
        val imgLogo = findViewById<RoundedImageView>(R.id.imgLogo)
        val tvName = findViewById<TextView>(R.id.tvName)
        val tvMsg = findViewById<TextView>(R.id.tvMsg)
        val tvTipsVip = findViewById<TextView>(R.id.tvTipsVip)
        val tvOpenVip = findViewById<TextView>(R.id.tvOpenVip)
        // Prefers img and falls back to musicImg when img is null or empty.
        if (!TextUtils.isEmpty(music?.img)){
            ImageLoader.showImage(context, music?.img,R.drawable.bg_img_def, imgLogo)
        }else{
            ImageLoader.showImage(context, music?.musicImg,R.drawable.bg_img_def, imgLogo)
        }
        if (AppUtils.isZw()) {
            // The elvis fallback covers only null, so an empty nameZw still shows as empty, unlike
            // the English branch, which also skips empty values.
            tvName.text = music?.nameZw ?: music?.name
            tvMsg.text = music?.singerNameZw ?: music?.singerName
        } else if (AppUtils.isEn()) {
            tvName.text = if (!TextUtils.isEmpty(music?.nameEn)) music?.nameEn else music?.name
            tvMsg.text = music?.singerName
        } else {
            tvName.text = music?.name
            tvMsg.text = music?.singerName
        }
        // Price type 1 always shows the VIP hint; the open button is hidden only when the user's
        // vip flag is 1, and a null userBean counts as non-VIP.
        if (music?.priceType==1){
            if (MyApp.userBean?.vip==1){
                tvOpenVip.visibility=View.GONE
            }else{
                tvOpenVip.visibility=View.VISIBLE
            }
            tvTipsVip.visibility=View.VISIBLE
            tvTipsVip.text=context.resources.getString(R.string.tips_music_vip)
            tvTipsVip.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context,
                    R.mipmap.icon_vip
                ), null, null, null
            )
            tvOpenVip.text=context.resources.getString(R.string.btn_open_vip)
        }else if (music?.priceType==2){
            tvTipsVip.visibility=View.VISIBLE
            tvTipsVip.text=context.resources.getString(R.string.dialog_alert_buy)
            tvOpenVip.visibility=View.VISIBLE
            tvOpenVip.text=context.resources.getString(R.string.btn_click_buy)
            tvTipsVip.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    context,
                    R.mipmap.icon_ff
                ), null, null, null
            )
            PlayObjUtils.getPlay(musicData, "0",object : OnCallback<String> {
                override fun callback(t: String?) {
                    if (t=="1"){
                        tvTipsVip.visibility=View.GONE
                        tvOpenVip.visibility=View.GONE
                    }
                }
            })
        }else{
            tvTipsVip.visibility=View.GONE
            tvOpenVip.visibility=View.GONE
        }
        // Rebinds the grid so the evaluate cell at position 2 picks up the new track's comment
        // count.
        baseRecyclerAdapter?.notifyDataSetChanged()
    }

    private fun init() {
        val rvShare = findViewById<RecyclerView>(R.id.rvShare)
        val tvCancel = findViewById<TextView>(R.id.tvCancel)
        val tvOpenVip = findViewById<TextView>(R.id.tvOpenVip)
        // Fills list before the adapter is built, with type still at its default of 0, so the
        // sheet opens with four actions.
        update(type)
        rvShare.layoutManager = GridLayoutManager(context, 4)

        baseRecyclerAdapter = BaseRecyclerAdapter(list,R.layout.popup_music_detail_list,object : OnBindViewListener {
            override fun onItemViewBinding(baseViewHolder: BaseViewHolder, position: Int) {
                val linLogo = baseViewHolder.getCurrentView(R.id.linShare) as LinearLayout
                val imgLogo = baseViewHolder.getCurrentView(R.id.imgLogo) as ImageView
                val tvName = baseViewHolder.getCurrentView(R.id.tvName) as TextView
                val tvNum = baseViewHolder.getCurrentView(R.id.tvNum) as TextView
                ImageLoader.showImage(context, list[position].img?:R.drawable.bg_img_def, imgLogo)
                tvName.text = list[position].name
                // Only the evaluate cell shows a count; a missing track or a missing count shows
                // 0.
                if (position==2){
                    tvNum.visibility=View.VISIBLE
                    tvNum.text=String.format("%s",musicData?.commentNum?:0)
                }else{
                    tvNum.visibility=View.GONE
                }
                linLogo.setOnClickListener {
                    if (onItemClickListener != null) {
                        // Only the position is reported; the receiver maps it to an action using
                        // the current type.
                        onItemClickListener!!.onClick(position)
                    }
                }
            }
        })
        rvShare.adapter = baseRecyclerAdapter
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvOpenVip.setOnClickListener {
            // Price type 2 goes to the purchase flow; every other case, including a null track,
            // opens VipPaymentActivity.
            if (musicData?.priceType==2){
                PlayObjUtils.showBuy(musicData, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t != null) {
                            if (t==1){

                            }
                        }
                    }
                })
            }else{
                context.startActivity(Intent(context, VipPaymentActivity::class.java))
            }

        }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_music_local)
    }
}
