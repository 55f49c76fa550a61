/*
 * Bottom-anchored popup that offers two payment methods in a grid and reports the tapped one's
 * position to onItemClickListener. init() turns parallel arrays of icons and string labels into
 * OtherBean rows and wires the close button to dismiss. Both constructors rely on Kotlin running
 * the init block and all property initializers before the constructor body. That way the content
 * view, imgs and names are ready when init() runs.
 */
package com.valravex.music.popup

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
import com.valravex.music.R
import com.norvino.baselib.bean.OtherBean
import com.valravex.music.listener.OnItemClickListener
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.utils.AnimUtils
import com.norvino.baselib.utils.ImageLoader
import razerdp.basepopup.BasePopupWindow

//支付方式//

class PopupPayMent : BasePopupWindow {
    init { setContentView(onCreateContentView()) }
    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * Same as the one-argument constructor, but caps the popup height at h.
     */
    constructor(context: Context, w: Int, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }
    var onItemClickListener: OnItemClickListener<Int>? = null
    private val list: ArrayList<OtherBean> = ArrayList()
    private val imgs = arrayOf<Int>(
        R.mipmap.icon_wechat,
        R.drawable.icon_zfb
    )
    /**
     * Must have at least as many entries as imgs, since init() reads names[i] for each index of
     * imgs.
     */
    private val names =arrayOf<String>(context.resources.getString(R.string.tips_pay_wechat),
        context.resources.getString(R.string.tips_pay_ali)
        )

    private fun init() {
        val mShareRV = findViewById<RecyclerView>(R.id.rvShare)
        val rlClose = findViewById<RelativeLayout>(R.id.rlClose)
        // Appends without clearing; each constructor calls init() once, which gives two rows.
        for (i in imgs.indices) {
            val bean = OtherBean()
            bean.img = imgs[i]
            bean.name = names[i]
            list.add(bean)
        }
        // Two columns for two entries put both on one row.
        mShareRV.layoutManager = GridLayoutManager(context, 2)
        val adapter = BaseRecyclerAdapter<OtherBean>(
            list,
            R.layout.popup_share_list, object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val linShare: LinearLayout =  viewHolder.getCurrentView(R.id.linShare)
                    val imgLogo: ImageView =  viewHolder.getCurrentView(R.id.imgLogo)
                    val txName: TextView =  viewHolder.getCurrentView(R.id.txName)
                    // Falls back to bg_img_def when an entry has no image.
                    ImageLoader.showImage(context,list[position].img?:R.drawable.bg_img_def,imgLogo)
                    txName.text=list[position].name
                    linShare.setOnClickListener {
                        // Reports the row position, for example 0 for the icon_wechat entry and 1
                        // for icon_zfb. The popup itself stays open after the tap.
                        onItemClickListener?.onClick(position)
                    }
                }
            }
        )
        mShareRV.adapter = adapter
        rlClose.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_pay_ment)
    }
}
