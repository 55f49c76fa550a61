/*
 * Builds a bottom-sliding share sheet that shows share targets in a four-column grid and sends the
 * chosen one to ShareDialog or to a poster popup. update(type) rebuilds the grid from the fixed
 * icon and name arrays, and each updateData overload fills title, intro, imgUrl and url for one
 * kind of content, inserting a poster entry at index 0 for some kinds. The click handler reads
 * that shared state together with curMusicType. It opens an album or music cover popup for the
 * poster, or maps the grid position to a ShareDialog channel. update clears the list, including
 * any poster entry, so it has to run before updateData.
 */
package com.valravex.music.popup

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
import com.valravex.music.R
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.Music
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.listener.OnItemClickListener
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.ShareDialog
import com.norvino.baselib.utils.AnimUtils
import com.norvino.baselib.utils.GsonUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.RegexUtils

import razerdp.basepopup.BasePopupWindow

class PopupShare3 : BasePopupWindow {
    /**
     * Kotlin runs init blocks and property initializers in declaration order, so the content view
     * exists before the constructor body calls init() and looks up views with findViewById.
     */
    init { setContentView(onCreateContentView()) }
    /**
     * The adapter keeps this same list instance, so every change made elsewhere is followed by
     * notifyDataSetChanged to refresh the grid.
     */
    private val list = ArrayList<OtherBean>()
    /**
     * The icon and name arrays are paired by index with names and names2. The only difference
     * between the two sets is the fourth entry, a dynamic post instead of the fourth platform.
     */
    private val imgs = arrayOf(
        R.mipmap.icon_wechat,
        R.mipmap.icon_pyq,
        R.mipmap.icon_qq,
        R.mipmap.icon_qzone
    )
    private val imgs2 = arrayOf(
        R.mipmap.icon_wechat,
        R.mipmap.icon_pyq,
        R.mipmap.icon_qq,
        R.mipmap.ic_dynamic2
    )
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
        context.resources.getString(R.string.srl_dynamic)
    )
    /**
     * This stays null during the first update() call in init(), so that call's refresh is skipped
     * until the adapter is attached.
     */
    private var baseAdapter: BaseRecyclerAdapter<OtherBean>? = null
    private var shareType = 0
    private var url: String? = ""
    private var title: String? = ""
    private var intro: String? = ""
    private var imgUrl: String? = ""
    /**
     * When this is 1, the grid holds the imgs2/names2 set and the click handler sends the dynamic
     * entry to onItemClickListener.
     */
    var type = 0
    private var curMusicData: Music? = null
    /**
     * Holds the string codes passed to updateData, or "20" for an official sheet. The poster click
     * uses it to choose the album or the music cover popup. updateData(article) leaves it
     * unchanged.
     */
    private var curMusicType: String? = null
    private var officialSheet: SheetBean? = null

    var onItemClickListener: OnItemClickListener<Int>? = null
    /**
     * Each share popup creates both cover popups once and reuses them for every poster click.
     */
    private var popupAlbumCover: PopupAlbumCover? = null//专辑封面层
    private var popupMusicCover: PopupMusicCover? = null//音乐封面层

    constructor(context: Context) : super(context) {
        popupAlbumCover = PopupAlbumCover(context)//专辑封面层
        popupMusicCover = PopupMusicCover(context)//音乐封面层
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()
    }

    /**
     * The width and height are not passed on, so this builds the popup exactly as the
     * single-argument constructor does.
     */
    constructor(context: Context, w: Int, h: Int) : this(context)

    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1.0f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1.0f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_share);
    }

    /**
     * [type] 0普通音乐 1节目 2有声书 3MV
     */
    fun updateData(type: String, m: Music?) {
        // These are stored for the poster branch of the click handler, which passes curMusicData
        // to the cover popup.
        curMusicData = m
        curMusicType = type
        // If m is null, id is the string "null", so the url ends in "id=null".
        val id = m?.id.toString()
        when (type) {
            "0" -> {
                LogUtils.e("===当前分享对象===" + GsonUtils.toJson(curMusicData))
                //排除个人作品里的歌曲
                if (curMusicData?.type != "4") {
                    // The poster entry is inserted only when index 0 is not already a poster, so
                    // calling this again does not add a second one. For example, a list of four
                    // platforms becomes five entries, with the poster at 0.
                    if (list.size > 0) {
                        if (TextUtils.equals(
                                context.resources.getString(R.string.tips_share_poster),
                                list[0].name
                            )
                        ) {
                            //已经存在
                        } else {
                            val bean = OtherBean()
                            bean.img = R.drawable.icon_bchb
                            bean.name = context.resources.getString(R.string.tips_share_poster)
                            list.add(0, bean)
                            baseAdapter?.notifyDataSetChanged()
                        }
                    } else {
                        val bean = OtherBean()
                        bean.img = R.drawable.icon_bchb
                        bean.name = context.resources.getString(R.string.tips_share_poster)
                        list.add(0, bean)
                        baseAdapter?.notifyDataSetChanged()
                    }
                }
                // Missing fields become empty strings, so the share call never receives null for
                // these.
                title = m?.name ?: ""
                intro = m?.singerName ?: ""
                imgUrl = m?.musicImg ?: ""
                shareType = 1
                url = "https://share.example/music/share/index.html#/Player?id=$id"

            }
            "3" -> {
                if (list.size > 0) {
                    if (TextUtils.equals(
                            context.resources.getString(R.string.tips_share_poster),
                            list[0].name
                        )
                    ) {
                        //已经存在
                    } else {
                        val bean = OtherBean()
                        bean.img = R.drawable.icon_bchb
                        bean.name = context.resources.getString(R.string.tips_share_poster)
                        list.add(0, bean)
                        baseAdapter?.notifyDataSetChanged()
                    }
                } else {
                    val bean = OtherBean()
                    bean.img = R.drawable.icon_bchb
                    bean.name = context.resources.getString(R.string.tips_share_poster)
                    list.add(0, bean)
                    baseAdapter?.notifyDataSetChanged()
                }
                title = m?.name ?: ""
                intro = m?.singerName ?: ""
                // Unlike type "0", the image comes from img rather than musicImg.
                imgUrl = m?.img ?: ""
                shareType = 2
                url = "https://share.example/music/share/index.html#/?id=$id"
            }
            "1" -> {
                title = m?.name ?: ""
                intro = m?.des ?: ""
                imgUrl = m?.img ?: ""
                shareType = 2
                url = "https://share.example/music/share/index.html#/Program?id=$id"
            }
            "4" -> {
                //电台分享
                title = m?.name ?: ""
                intro = m?.des ?: ""
                imgUrl = m?.img ?: ""
                shareType = 1
                url = "https://share.example/music/share/index.html#/Radio?id=$id"
            }
            "2" -> {
                title = m?.name ?: ""
                intro = m?.singerName ?: ""
                imgUrl = m?.img ?: ""
                shareType = 1
                url = "https://share.example/music/share/index.html#/Record?id=$id"
            }
            "5" -> {
                // Albums get the same poster insertion as songs and MVs. The click handler sends
                // type "5" to the album cover popup.
                if (list.size > 0) {
                    if (TextUtils.equals(
                            context.resources.getString(R.string.tips_share_poster),
                            list[0].name
                        )
                    ) {
                        //已经存在
                    } else {
                        val bean = OtherBean()
                        bean.img = R.drawable.icon_bchb
                        bean.name = context.resources.getString(R.string.tips_share_poster)
                        list.add(0, bean)
                        baseAdapter?.notifyDataSetChanged()
                    }
                } else {
                    val bean = OtherBean()
                    bean.img = R.drawable.icon_bchb
                    bean.name = context.resources.getString(R.string.tips_share_poster)
                    list.add(0, bean)
                    baseAdapter?.notifyDataSetChanged()
                }
                title = m?.name ?: ""
                intro = m?.singerName ?: ""
                imgUrl = m?.img ?: ""
                shareType = 0
                url = "https://share.example/music/share/index.html#/Album?id=$id"
            }
            "6" -> {
                // Only shareType and url change here, so title, intro and imgUrl keep whatever the
                // previous updateData call set.
                shareType = 0
                url = "https://share.example/music/share/index.html#/Today?id=$id"
            }
            "7" -> {
                shareType = 0
                url = "https://share.example/music/share/index.html#/WorkDetails?id=$id"
            }
            else -> {
                shareType = 0
                title = m?.name ?: ""
                intro = m?.singerName ?: ""
                imgUrl = m?.musicImg ?: ""
                url =
                    "https://share.example/music/share/index.html#/Player?id=$id"
            }
        }
    }

    /**
     * 官方歌单
     */
    fun updateData(sheet: SheetBean?) {
        officialSheet = sheet
        // "20" is the code the click handler checks to pass officialSheet to the album cover
        // popup.
        curMusicType = "20"
        if (list.size > 0) {
            if (TextUtils.equals(
                    context.resources.getString(R.string.tips_share_poster),
                    list[0].name
                )
            ) {
                //已经存在
            } else {
                val bean = OtherBean()
                bean.img = R.drawable.icon_bchb
                bean.name = context.resources.getString(R.string.tips_share_poster)
                list.add(0, bean)
                baseAdapter?.notifyDataSetChanged()
            }
        } else {
            val bean = OtherBean()
            bean.img = R.drawable.icon_bchb
            bean.name = context.resources.getString(R.string.tips_share_poster)
            list.add(0, bean)
            baseAdapter?.notifyDataSetChanged()
        }
        // A null sheet gives "id=null" and empty strings for the text and image fields.
        val id = sheet?.id.toString()
        val img = sheet?.songSheetImg ?: ""
        title = sheet?.name ?: ""
        intro = sheet?.synopsis ?: ""
        imgUrl = img
        shareType = 0
        url = "https://share.example/music/share/index.html#/songSheet?id=$id"

    }

    fun updateData(article: ArticleBean?) {
        val id = article?.id.toString()
        // This local string shadows the field, so the branches write the field through
        // this.shareType. Article type 1 picks "7" and anything else picks "6". Every branch fills
        // the same fields with the WorkDetails url.
        var shareType = "6"
        if (article?.type == 1) shareType = "7"
        when (shareType) {
            "6" -> {
                title = article?.title ?: ""
                intro = article?.content ?: ""
                imgUrl = article?.img ?: ""
                this.shareType = 0
                url = "https://share.example/music/share/index.html#/WorkDetails?id=$id"
            }
            "7" -> {
                title = article?.title ?: ""
                intro = article?.content ?: ""
                imgUrl = article?.img ?: ""
                this.shareType = 0
                url = "https://share.example/music/share/index.html#/WorkDetails?id=$id"
            }
            else -> {
                title = article?.title ?: ""
                intro = article?.content ?: ""
                imgUrl = article?.img ?: ""
                this.shareType = 0
                url = "https://share.example/music/share/index.html#/WorkDetails?id=$id"
            }
        }
    }

    /**
     * 更新控件
     * 当type=1就是动态
     */
    fun update(type: Int) {
        // Clearing the list also drops a poster entry added by updateData, so the poster entry
        // survives only if updateData is called after this.
        list.clear()
        this.type = type
        // Type 1 puts the dynamic entry in fourth place. Without a poster it sits at position 3,
        // and with a poster it sits at position 4.
        if (type == 1) {
            for (i in imgs2.indices) {
                val bean = OtherBean()
                bean.img = imgs2[i]
                bean.name = names2[i]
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
        baseAdapter?.notifyDataSetChanged()
    }

    private fun init() {
        // update(type) runs while baseAdapter is still null, so the list is filled before the
        // adapter wraps it. type is 0 at this point, which gives the four-platform set.
        val rvShare: RecyclerView = findViewById(R.id.rvShare)
        var rlClose: RelativeLayout = findViewById(R.id.rlClose)
        findViewById<TextView>(R.id.tvCancel).text = context.resources.getString(R.string.btn_cancel)
        update(type)
        // Four columns fit the four base entries in one row. A poster entry pushes the last one
        // onto a second row.
        rvShare.layoutManager = GridLayoutManager(context, 4)
        baseAdapter =
            BaseRecyclerAdapter(list, R.layout.popup_share_list, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linShare = viewHolder.itemView.findViewById<LinearLayout>(R.id.linShare)
                    val imgLogo = viewHolder.itemView.findViewById<ImageView>(R.id.imgLogo)
                    val tvName = viewHolder.itemView.findViewById<TextView>(R.id.tvName)
                    // An entry without an image falls back to the app logo.
                    ImageLoader.showImage(context, list[position].img ?: R.mipmap.logo, imgLogo)
                    tvName.text = list[position].name
                    linShare.setOnClickListener {
                        // hasPoster is checked at click time against the current list. When it is
                        // false, ShareDialog gets position + 1, otherwise position as is, so
                        // WeChat maps to 1 in both layouts: position 0 without a poster or
                        // position 1 with one. Without a poster, the dynamic entry at position 3
                        // goes to ShareDialog as 4. With a poster, it sits at position 4, where
                        // type 1 hands it to onItemClickListener with 1 instead.
                        val hasPoster = TextUtils.equals(
                            context.resources.getString(R.string.tips_share_poster),
                            list[0].name
                        )
                        // A poster click never reaches ShareDialog. The sheet always closes, and a
                        // cover popup gets data only if it is not already showing.
                        if (position == 0 && hasPoster) {
                            //海报分享
                            if (curMusicType == "5" || curMusicType == "20") {
                                //专辑和歌单
                                if (popupAlbumCover != null && popupAlbumCover?.isShowing == false) {
                                    // An official sheet and an album both use the album cover
                                    // popup, but feed it different data.
                                    if (curMusicType == "20") {
                                        popupAlbumCover?.updateOfficialSheetInfo(officialSheet)
                                    } else {
                                        popupAlbumCover?.updateAlbumInfo(curMusicData)
                                    }
                                    popupAlbumCover?.showPopupWindow()
                                }
                            } else if (curMusicType == "0" || curMusicType == "3") {
                                //音乐和MV
                                if (popupMusicCover != null && popupMusicCover?.isShowing == false) {
                                    // MVs and songs share the music cover popup, split by
                                    // curMusicType "3" versus "0".
                                    if (curMusicType == "3") {
                                        popupMusicCover?.updateMvInfo(curMusicData)
                                    } else {
                                        popupMusicCover?.updateMusicInfo(curMusicData)
                                    }
                                }
                            }
                            dismiss()
                            return@setOnClickListener
                        } else {
                            //非海报分享
                            if (type == 1 && position == 4) {
                                //动态分享
                                onItemClickListener?.onClick(1)
                                dismiss()
                                return@setOnClickListener
                            }
                        }
                        //其他常规分享
                        ShareDialog.showShare(
                            context, if (!hasPoster) position + 1 else position, title, RegexUtils.replaceHtml(intro), imgUrl, url!!
                        )
                        // Every path through the click handler ends by dismissing the sheet, after
                        // ShareDialog has been handed the current title, intro with HTML removed
                        // by RegexUtils, image and url.
                        dismiss()
                    }
                }
            })
        rvShare.adapter = baseAdapter
        // The close area only dismisses the sheet and does not change the list or the share state.
        rlClose.setOnClickListener { dismiss() }
    }
}
