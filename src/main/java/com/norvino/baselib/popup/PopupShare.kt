/*
 * Shows a bottom sheet with a four-column grid of share targets and a close button. The content
 * view is set at construction, then init() fills the grid from the paired icon and label arrays.
 * updateData stores the link, title, intro and either a remote image string or a drawable id, and
 * sets type to pick between them. Each grid click reads these fields at that moment, passes them
 * with the item's 1-based index to ShareDialog.showShare, and dismisses the popup. So updateData
 * must be called before the user taps an item.
 */
package com.norvino.baselib.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.norvino.baselib.R
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.bean.OtherBean
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.ShareDialog
import com.norvino.baselib.utils.AnimUtils
import razerdp.basepopup.BasePopupWindow

/**
 * describe：分享弹框
 */
class PopupShare : BasePopupWindow {
    /**
     * The content view must be set before a constructor body runs init(), because init() looks its
     * views up with findViewById.
     */
    init { setContentView(onCreateContentView()) }

    /**
     * Only 1 makes a click send imgUrl2; any other value sends imgUrl.
     */
    private var type = 0//0网络照片，1本地照片
    private var list = arrayListOf<OtherBean>()
    /**
     * Paired with names by index; init() walks imgs.indices, so names needs at least as many
     * entries.
     */
    private val imgs = arrayOf(
        R.drawable.icon_wechat,
        R.drawable.icon_pyq,
        R.drawable.icon_qq,
        R.drawable.icon_qzone
    )
    private val names = arrayOf("微信", "朋友圈", "QQ", "QQ空间")

    //分享参数-----------------------------------
    private var url = "https://www.baidu.com/"
    private var title = "分享"
    private var intro = "我是分享内容"
    private var imgUrl = ""
    /**
     * Default drawable, used when local mode is set but no image was passed.
     */
    private var imgUrl2 = R.drawable.icon_wechat

    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()
    }

    /**
     * Only h is applied, as the popup's maximum height.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()
    }

    //网络图片
    fun updateData(t: String, i: String, u: String, img: String) {
        type = 0
        url = u
        title = t
        intro = i
        imgUrl = img
    }

    //本地图片
    fun updateData(t: String, i: String, u: String, img: Int) {
        type = 1
        url = u
        title = t
        intro = i
        imgUrl2 = img
    }

    private fun init() {

        val rvShare = findViewById<RecyclerView>(R.id.rvShare)
        val rlClose = findViewById<RelativeLayout>(R.id.rlClose)

        // Runs once per instance, so list holds one OtherBean per icon.
        for (i in imgs.indices) {
            val bean = OtherBean()
            bean.img = imgs[i]
            bean.name = names[i]
            list.add(bean)
        }
        // Four columns put all four targets in a single row.
        rvShare.layoutManager = GridLayoutManager(context, 4)
        rvShare.adapter = BaseRecyclerAdapter(list, R.layout.popup_share_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linShare = viewHolder.getCurrentView(R.id.linShare) as LinearLayout
                    val imgLogo = viewHolder.getCurrentView(R.id.imgLogo) as ImageView
                    val tvNameShare = viewHolder.getCurrentView(R.id.tvName) as TextView
                    // A null icon falls back to the default placeholder drawable.
                    val img = list[position].img ?: R.drawable.bg_img_def
                    Coil.imageLoader(imgLogo.context).enqueue(
                        ImageRequest.Builder(imgLogo.context).data(img).target(imgLogo).build()
                    )
                    tvNameShare.text = list[position].name
                    linShare.setOnClickListener {
                        // Index 0 is sent as 1, and so on, so the share target is identified by
                        // its 1-based grid position.
                        if (type == 1) {
                            //本地图片
                            ShareDialog.showShare(
                                context, (position + 1), title, intro, imgUrl2, url
                            )
                        } else {
                            //网络图片
                            ShareDialog.showShare(
                                context, (position + 1), title, intro, imgUrl, url
                            )
                        }
                        dismiss()
                    }
                }
            })

        rlClose.setOnClickListener { dismiss() }
    }

    /**
     * Slides in from one full parent height below to its resting place over 500 ms; dismissal
     * reverses this.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_share)
    }
}
