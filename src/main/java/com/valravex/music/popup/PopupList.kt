/*
 * Shows a bottom-anchored popup with a three-column grid of three actions (edit, a visibility
 * toggle and delete) plus a cancel button. Construction inflates the layout first, then init()
 * builds the name and icon lists and binds them through a BaseRecyclerAdapter. Each cell reports
 * its position to onItemClickListener. The middle cell's label comes from mtext, which is the
 * private-state string by default or the text passed to the two-argument constructor. puttext()
 * later rewrites that cell in place when the visibility changes.
 */
package com.valravex.music.popup

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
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

class PopupList : BasePopupWindow {
    /**
     * Runs before the property initializers below it, because Kotlin runs init blocks and
     * initializers in source order, so onCreateContentView must not read any field of this class.
     */
    init { setContentView(onCreateContentView()) }
    private var mtext=context.resources.getString(R.string.srl_private)
    private var list= ArrayList<OtherBean>()
    /**
     * Icons by grid position; index 1 is used only for the public state, because the private state
     * swaps in ic_popup_hide instead.
     */
    private val imgs = arrayOf(
        R.mipmap.ic_bj,
        R.mipmap.ic_gk,
        R.mipmap.ic_sc
    )
    private var names = ArrayList<String>()
    private var baseAdapter: BaseRecyclerAdapter<OtherBean>? = null
    var onItemClickListener: OnItemClickListener<Int>? = null

    /**
     * The given text replaces the default before init() copies it into the middle cell's label.
     */
    constructor(context: Context,mtext:String) : super(context) {
        this.mtext=mtext
        setBackPressEnable(true)

        setPopupGravity(Gravity.BOTTOM)
        init()
    }
    constructor(context: Context,w:Int,h:Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)

        setPopupGravity(Gravity.BOTTOM)
        init()
    }

    /**
     * Maps 0 to the private string and 1 to the public header string; null or any other value
     * keeps the current mtext. Example: puttext(1) relabels cell 1 and sets imgs[1], while a
     * constructor text matching neither string keeps the old icon. Only position 1 is rebound.
     */
    fun puttext(visibility: Int?) {
        when(visibility){
            0-> mtext=context.resources.getString(R.string.srl_private)
            1-> mtext=context.resources.getString(R.string.srl_header_gk)
        }
        if (list.size>1){
            val bean=list[1]
            bean.name=mtext
            if (TextUtils.equals(mtext,context.resources.getString(R.string.srl_header_gk))){
                bean.img=imgs[1]
            }else if (TextUtils.equals(mtext,context.resources.getString(R.string.srl_private))){
                bean.img=R.mipmap.ic_popup_hide
            }
            baseAdapter?.notifyItemChanged(1)
        }
    }

    private fun init() {
        val rvShare = findViewById<RecyclerView>(R.id.rvShare)
        val tvCancel=findViewById<TextView>(R.id.tvCancel)
        names.add(context.resources.getString(R.string.tips_edit))
        names.add(mtext)
        names.add(context.resources.getString(R.string.btn_del))
        for (i in imgs.indices) {
            val bean = OtherBean()
            // Same icon rule as puttext(): the private string gets the hide icon, and every other
            // name gets its own entry from imgs.
            if (TextUtils.equals(names[i],context.resources.getString(R.string.srl_header_gk))){
                bean.img = imgs[i]
            }else if (TextUtils.equals(names[i],context.resources.getString(R.string.srl_private))){
                bean.img = R.mipmap.ic_popup_hide
            }else{
                bean.img = imgs[i]
            }
            bean.name = names[i]
            list.add(bean)
        }
        rvShare.layoutManager = GridLayoutManager(context, 3)
        baseAdapter = BaseRecyclerAdapter(list,R.layout.popup_share_list,object : OnBindViewListener {
            override fun onItemViewBinding(baseViewHolder: BaseViewHolder, position: Int) {
                val linLogo = baseViewHolder.getCurrentView(R.id.linShare) as LinearLayout
                val imgLogo = baseViewHolder.getCurrentView(R.id.imgLogo) as ImageView
                val tvName = baseViewHolder.getCurrentView(R.id.tvName) as TextView
                ImageLoader.showImage(context, list[position].img?:R.drawable.bg_img_def, imgLogo)
                tvName.text = list[position].name
                linLogo.setOnClickListener {
                    if (onItemClickListener != null) {
                        // The adapter position is passed as is, so 0 is edit, 1 the visibility
                        // toggle and 2 delete.
                        onItemClickListener!!.onClick(position)
                    }
                }
            }
        })
        rvShare.adapter = baseAdapter
        tvCancel.setOnClickListener {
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
        return createPopupById(R.layout.popup_create_music)
    }
}
