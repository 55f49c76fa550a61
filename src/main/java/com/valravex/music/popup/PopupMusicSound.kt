/*
 * Bottom-anchored popup for choosing one of three quality levels, coded 0, 1 and 2, which shows a
 * check mark on the chosen row. Tapping a row stores the code, moves the mark through
 * setvisibility and passes the code to onItemClickListener. updateData sets the same state from
 * outside without firing the listener.
 */
package com.valravex.music.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import com.valravex.music.R
import com.valravex.music.listener.OnItemClickListener
import com.norvino.baselib.utils.AnimUtils
import razerdp.basepopup.BasePopupWindow

//音质选择//
class PopupMusicSound(context: Context) : BasePopupWindow(context) {
    /**
     * Runs first so the content view exists before init() looks up views inside it.
     */
    init { setContentView(onCreateContentView()) }
    var onItemClickListener: OnItemClickListener<Int>? = null
    var imStatus: ImageView? = null
    var imStatus1: ImageView? = null
    var imStatus2: ImageView? = null

     var code=0

    /**
     * Keep this block below the field declarations. Kotlin runs initializers in source order, so
     * fields declared after it would reset the image views to null once init() had set them.
     */
    init {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }
    private fun init() {
        val ctContent = findViewById<LinearLayout>(R.id.ctContent)
        val ctContent1 = findViewById<LinearLayout>(R.id.ctContent1)
        val ctContent2 = findViewById<LinearLayout>(R.id.ctContent2)
        imStatus = findViewById(R.id.imStatus)
        imStatus1 = findViewById(R.id.imStatus1)
        imStatus2 = findViewById(R.id.imStatus2)
        val exit_Btn=findViewById<ImageView>(R.id.exit_Btn)
        //普通
        ctContent2.setOnClickListener {
            // Each row follows the same order: store the code, update the marks, then notify the
            // listener.
            code=0
            setvisibility(code)
            onItemClickListener?.onClick(code)
        }
        //高品
        ctContent1.setOnClickListener {
            code=1
            setvisibility(code)
            onItemClickListener?.onClick(code)
        }
        //超品
        ctContent.setOnClickListener {
            code=2
            setvisibility(code)
            onItemClickListener?.onClick(code)
        }
        exit_Btn.setOnClickListener {
            dismiss()
        }
    }
    fun updateData(code:Int){
        this.code=code
        setvisibility(code)

    }
    /**
     * Shows exactly one mark for codes 0 to 2; for example, 1 shows only imStatus1. Any other
     * value hides all three. The stored code is not changed here.
     */
    fun setvisibility(code: Int) {
        imStatus?.visibility = if (code == 2) View.VISIBLE else View.GONE//超品
        imStatus1?.visibility = if (code == 1) View.VISIBLE else View.GONE//高品
        imStatus2?.visibility = if (code == 0) View.VISIBLE else View.GONE//普通
    }
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }
    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }
    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_data_share_collect2)
    }
}
