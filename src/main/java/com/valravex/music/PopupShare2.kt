/*
 * Bottom sheet popup that shows share targets in a four-column grid. Tapping an entry does one of
 * three things: opens a poster popup, notifies a listener, or passes title, intro, image and link
 * to ShareDialog. Construction sets the layout in the init block, then the constructor creates the
 * two cover popups and calls init(), which fills the list through update(type) and wires the
 * adapter. Callers choose the target set with update(), then load content through one of the
 * updateData overloads, which fill the shared payload fields and may put a poster entry at index
 * 0. The click handler reads curMusicType, curMusicData and officialSheet to pick which cover
 * popup to fill.
 */
package com.valravex.music

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.Music
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupAlbumCover
import com.valravex.music.popup.PopupMusicCover
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.ShareDialog
import com.norvino.baselib.utils.AnimUtils
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.RegexUtils
import razerdp.basepopup.BasePopupWindow

class PopupShare2 : BasePopupWindow {
    /**
     * Runs after the superclass constructor but before the property initializers below and the
     * secondary constructor body, so the content view exists when init() looks up rvShare and
     * rlClose.
     */
    init { setContentView(onCreateContentView()) }

    /**
     * Backing list of the grid adapter. update() rebuilds it, and some updateData calls prepend
     * the poster entry, so index 0 holds either the first platform or the poster.
     */
    private var list = arrayListOf<OtherBean>()
    /**
     * Last value passed to update(). A value of 1 selects the five-entry set with the dynamic
     * entry, and any other value selects the four-entry set. It starts at 0, so init() first
     * builds the four-entry set.
     */
    var type = 0
    /**
     * Platform icons, paired by index with names. Their order is what gives ShareDialog its
     * 1-based platform index.
     */
    private val imgs = arrayOf(
        R.mipmap.icon_wechat,
        R.mipmap.icon_pyq,
        R.mipmap.icon_qq,
        R.mipmap.icon_qzone
    )

    /**
     * Same as imgs plus the dynamic entry; its icon ic_dynamic2 is what the click handler matches
     * to call onItemClickListener.
     */
    private val imgs2 = arrayOf(
        R.mipmap.icon_wechat,
        R.mipmap.icon_pyq,
        R.mipmap.icon_qq,
        R.mipmap.icon_qzone,
        R.mipmap.ic_dynamic2
    )

    /**
     * Must keep the same length and order as imgs, and names2 the same as imgs2, because update()
     * reads each pair with one shared index.
     */
    private val names = arrayOf(
        context.resources.getString(R.string.tips_share_wechat),
        context.resources.getString(R.string.tips_share_friend),
        context.resources.getString(R.string.tips_share_qq),
        context.resources.getString(R.string.tips_share_qzone)
    )
    private val names2 = arrayOf(
        context.resources.getString(R.string.tips_share_wechat),
        context.resources.getString(R.string.tips_share_friend),
        context.resources.getString(R.string.tips_share_qq),
        context.resources.getString(R.string.tips_share_qzone),
        context.resources.getString(R.string.srl_dynamic)
    )
    private var baseAdapter: BaseRecyclerAdapter<OtherBean>? = null

    /**
     * Payload filled by the updateData overloads and read only when a platform entry is tapped.
     * Any field a branch does not set keeps the value from the previous call.
     */
    private var url: String = ""
    private var title: String = ""
    private var intro: String = ""
    private var imgUrl: String = ""

    private var shareType: Int = 0
    private var popupAlbumCover: PopupAlbumCover? = null
    private var popupMusicCover: PopupMusicCover? = null

    /**
     * Content kind as a string code from updateData(type, music), or "20" after updateData(sheet).
     * The click handler uses it to choose a poster popup, and the article overload leaves it
     * unchanged.
     */
    private var curMusicType: String? = null
    private var curMusicData: Music? = null
    private var officialSheet: SheetBean? = null

    /**
     * The cover popups are created before init(), so they already exist whenever the click handler
     * runs.
     */
    constructor(context: Context) : super(context) {
        popupAlbumCover = PopupAlbumCover(context)
        popupMusicCover = PopupMusicCover(context)
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()
    }

    constructor(context: Context, w: Int, h: Int) : super(context) {
        popupAlbumCover = PopupAlbumCover(context)
        popupMusicCover = PopupMusicCover(context)
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()
    }

    /**
     * Sets the payload for a Music by type code. Codes "0" (unless the music's own type is "4"),
     * "3" and "5" make sure a poster entry sits at list index 0. Only update() removes that entry,
     * so call update() before this method, not after it.
     */
    fun updateData(type: String, music: Music?) {
        this.curMusicData = music
        this.curMusicType = type
        // With a null music, id becomes the string "null", because Kotlin's toString on a null
        // receiver returns "null".
        val id = music?.id.toString()
        when (type) {
            "0" -> {
                LogUtils.e("===当前分享对象===" + GsonUtils.toJson(this.curMusicData))
                if (this.curMusicData?.type != "4") {
                    if (this.list.size > 0) {
                        // Checks the first entry by name, so repeated calls do not stack a second
                        // poster entry.
                        if (!TextUtils.equals(
                                context.resources.getString(R.string.tips_share_poster),
                                this.list[0].name
                            )
                        ) {
                            val otherBean = OtherBean()
                            otherBean.img = R.drawable.icon_bchb
                            otherBean.name = context.resources.getString(R.string.tips_share_poster)
                            this.list.add(0, otherBean)
                            baseAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        val otherBean = OtherBean()
                        otherBean.img = R.drawable.icon_bchb
                        otherBean.name = context.resources.getString(R.string.tips_share_poster)
                        this.list.add(0, otherBean)
                        baseAdapter?.notifyDataSetChanged()
                    }
                }
                // Code "0" and the fallback take the image from musicImg; the other codes use img.
                title = music?.name ?: ""
                intro = music?.singerName ?: ""
                imgUrl = music?.musicImg ?: ""
                shareType = 1
                url = "https://share.app.example/music/share/index.html#/Player?id=" + id
            }
            "1" -> {
                title = music?.name ?: ""
                intro = music?.des ?: ""
                imgUrl = music?.img ?: ""
                shareType = 2
                url = "https://share.app.example/music/share/index.html#/Program?id=" + id
            }
            "2" -> {
                title = music?.name ?: ""
                intro = music?.singerName ?: ""
                imgUrl = music?.img ?: ""
                shareType = 1
                url = "https://share.app.example/music/share/index.html#/Record?id=" + id
            }
            "3" -> {
                if (this.list.size > 0) {
                    if (!TextUtils.equals(
                            context.resources.getString(R.string.tips_share_poster),
                            this.list[0].name
                        )
                    ) {
                        val otherBean = OtherBean()
                        otherBean.img = R.drawable.icon_bchb
                        otherBean.name = context.resources.getString(R.string.tips_share_poster)
                        this.list.add(0, otherBean)
                        baseAdapter?.notifyDataSetChanged()
                    }
                } else {
                    val otherBean = OtherBean()
                    otherBean.img = R.drawable.icon_bchb
                    otherBean.name = context.resources.getString(R.string.tips_share_poster)
                    this.list.add(0, otherBean)
                    baseAdapter?.notifyDataSetChanged()
                }
                title = music?.name ?: ""
                intro = music?.singerName ?: ""
                imgUrl = music?.img ?: ""
                shareType = 2
                url = "https://share.app.example/music/share/index.html#/?id=" + id
            }
            "4" -> {
                title = music?.name ?: ""
                intro = music?.des ?: ""
                imgUrl = music?.img ?: ""
                shareType = 1
                url = "https://share.app.example/music/share/index.html#/Radio?id=" + id
            }
            "5" -> {
                if (this.list.size > 0) {
                    if (!TextUtils.equals(
                            context.resources.getString(R.string.tips_share_poster),
                            this.list[0].name
                        )
                    ) {
                        val otherBean = OtherBean()
                        otherBean.img = R.drawable.icon_bchb
                        otherBean.name = context.resources.getString(R.string.tips_share_poster)
                        this.list.add(0, otherBean)
                        baseAdapter?.notifyDataSetChanged()
                    }
                } else {
                    val otherBean = OtherBean()
                    otherBean.img = R.drawable.icon_bchb
                    otherBean.name = context.resources.getString(R.string.tips_share_poster)
                    this.list.add(0, otherBean)
                    baseAdapter?.notifyDataSetChanged()
                }
                title = music?.name ?: ""
                intro = music?.singerName ?: ""
                imgUrl = music?.img ?: ""
                shareType = 0
                url = "https://share.app.example/music/share/index.html#/Album?id=" + id
            }
            "6" -> {
                // Codes "6" and "7" change only the link and shareType. Title, intro and imgUrl
                // stay as the previous call left them.
                shareType = 0
                url = "https://share.app.example/music/share/index.html#/Today?id=" + id
            }
            "7" -> {
                shareType = 0
                url = "https://share.app.example/music/share/index.html#/WorkDetails?id=" + id
            }
            else -> {
                shareType = 0
                title = music?.name ?: ""
                intro = music?.singerName ?: ""
                imgUrl = music?.musicImg ?: ""
                url = "https://share.app.example/music/share/index.html#/Player?id=" + id
            }
        }
    }

    /**
     * Article payload: type 1 maps to the dynamicShare link, and anything else, a null article
     * included, maps to WorkDetails. It touches neither curMusicType nor the list, so a poster
     * entry left by an earlier call stays, and tapping it follows the last curMusicType.
     */
    fun updateData(article: ArticleBean?) {
        val id = article?.id.toString()
        val type = if (article?.type == 1) "7" else "6"

        if (type == "6") {
            title = article?.title ?: ""
            intro = article?.content ?: ""
            imgUrl = article?.img ?: ""

            shareType = 0
            url = "https://share.app.example/music/share/index.html#/WorkDetails?id=" + id
        } else if (type == "7") {
            title = article?.title ?: ""
            intro = article?.content ?: ""
            imgUrl = article?.img ?: ""

            shareType = 0
            url = "https://share.app.example/music/share/index.html#/dynamicShare?id=" + id
        } else {
            title = article?.title ?: ""
            intro = article?.content ?: ""
            imgUrl = article?.img ?: ""

            shareType = 0
            url = "https://share.app.example/music/share/index.html#/WorkDetails?id=" + id
        }
    }


    /**
     * Sheet payload: setting curMusicType to "20" makes a poster tap fill the album cover popup
     * from officialSheet instead of curMusicData.
     */
    fun updateData(sheet: SheetBean?) {
        this.officialSheet = sheet
        this.curMusicType = "20"
        if (this.list.size > 0) {
            if (!TextUtils.equals(
                    context.resources.getString(R.string.tips_share_poster),
                    this.list[0].name
                )
            ) {
                val otherBean = OtherBean()
                otherBean.img = R.drawable.icon_bchb
                otherBean.name = context.resources.getString(R.string.tips_share_poster)
                this.list.add(0, otherBean)
                baseAdapter?.notifyDataSetChanged()
            }
        } else {
            val otherBean = OtherBean()
            otherBean.img = R.drawable.icon_bchb
            otherBean.name = context.resources.getString(R.string.tips_share_poster)
            this.list.add(0, otherBean)
            baseAdapter?.notifyDataSetChanged()
        }
        val id = sheet?.id.toString()
        title = sheet?.name ?: ""
        intro = sheet?.synopsis ?: ""
        imgUrl = sheet?.songSheetImg ?: ""
        shareType = 0
        url = "https://share.app.example/music/share/index.html#/songSheet?id=" + id
    }

    /**
     * Rebuilds the grid from the paired arrays. For example, update(1) yields five entries ending
     * with the dynamic one, and update(0) yields the four platforms. Clearing the list drops any
     * poster entry added earlier.
     */
    fun update(t: Int) {
        list.clear()
        type = t
        if (t == 1) {
            for (i in imgs2.indices) {
                val otherBean = OtherBean()
                otherBean.img = imgs2[i]
                otherBean.name = names2[i]
                list.add(otherBean)
            }
        } else {
            for (i in imgs.indices) {
                val otherBean = OtherBean()
                otherBean.img = imgs[i]
                otherBean.name = names[i]
                list.add(otherBean)
            }
        }
        // On the first run from init(), baseAdapter is still null, so the safe call skips the
        // notify; the adapter is created afterwards over the already filled list.
        baseAdapter?.notifyDataSetChanged()
    }

    private fun init() {
        val rvShare = findViewById<RecyclerView>(R.id.rvShare)
        val rlClose = findViewById<RelativeLayout>(R.id.rlClose)
        findViewById<TextView>(R.id.tvClose).text =
            context.resources.getString(R.string.btn_cancel)
        update(type)

        // Four columns: the four-entry set fills one row, and a poster or dynamic entry pushes the
        // fifth item onto a second row.
        rvShare.layoutManager = GridLayoutManager(context, 4)
        baseAdapter = BaseRecyclerAdapter(list, R.layout.popup_share_list, object :
            OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val linShare = viewHolder.itemView.findViewById<LinearLayout>(R.id.linShare)
                val imgLogo = viewHolder.itemView.findViewById<ImageView>(R.id.imgLogo)
                val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)
                // Falls back to the app logo when an entry has no image.
                ImageLoader.showImage(context, list[position].img ?: R.mipmap.logo, imgLogo)
                tvTitle.text = list[position].name
                // The position captured here is the one from bind time; each list change is
                // followed by notifyDataSetChanged, which rebinds so it stays current.
                linShare.setOnClickListener {

                    // The poster entry is recognised by its icon at index 0. Codes "0" and "3"
                    // fill the music cover popup (with MV info for "3"), while "5" and "20" fill
                    // and show the album cover popup; any other code only dismisses.
                    if (position == 0 && list[0].img == R.drawable.icon_bchb) {
                        if (curMusicType != "5" && curMusicType != "20") {
                            if (curMusicType == "0" || curMusicType == "3") {
                                // Content is only refreshed while the cover popup is not showing,
                                // so a popup already on screen keeps its content.
                                if (popupMusicCover?.isShowing == false) {
                                    if (curMusicType == "3") {
                                        popupMusicCover?.updateMvInfo(curMusicData)
                                    } else {
                                        popupMusicCover?.updateMusicInfo(curMusicData)
                                    }
                                }
                            }
                        } else {
                            if (popupAlbumCover?.isShowing == false) {
                                if (curMusicType == "20") {
                                    popupAlbumCover?.updateOfficialSheetInfo(officialSheet)
                                } else {
                                    popupAlbumCover?.updateAlbumInfo(curMusicData)
                                }
                                popupAlbumCover?.showPopupWindow()
                            }
                        }
                        // Dismisses after the poster branch in every case, even when the cover
                        // popup was already showing.
                        dismiss()
                        //有生成海报功能

                    } else if (list[position].img == R.mipmap.ic_dynamic2) {
                        // Hands the choice to the caller with the value 1 instead of opening
                        // ShareDialog.
                        onItemClickListener?.onClick(1)
                        dismiss()
                    } else {
                        // Maps the tap to a 1-based platform index. With the poster at index 0,
                        // the first platform sits at position 1 and is passed as 1; without it,
                        // that platform sits at 0 and position + 1 also gives 1. The intro goes
                        // through RegexUtils.replaceHtml first.
                        ShareDialog.showShare(
                            context,
                            if (list[0].img != R.drawable.icon_bchb) position + 1 else position,
                            title,
                            RegexUtils.replaceHtml(intro),
                            imgUrl,
                            url
                        )
                        dismiss()
                    }
                }
            }
        })
        rvShare.adapter = baseAdapter
        rlClose.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Receives 1 when the dynamic entry is tapped; if it is left null, that tap only dismisses the
     * popup.
     */
    var onItemClickListener: OnItemClickListener<Int>? = null


    /**
     * Enters with a vertical translation from 1f to 0f over 500, and the dismiss animation runs
     * the reverse, matching the bottom gravity set in the constructors.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    /**
     * Called from the init block before any property initializer of this class has run, so it must
     * not rely on the class's own fields.
     */
    fun onCreateContentView(): View {
        val view = createPopupById(R.layout.popup_share)
        return view
    }
}
