/*
 * Bottom popup that shows a text body and an @-prefixed name, with its height capped by the
 * caller. The init block sets the content view first. The field initializers then reset both
 * strings to empty. Only after that does the constructor body store its arguments and call init(),
 * so the views get the passed values.
 */
package com.valravex.music.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView
import com.valravex.music.R
import com.valravex.music.listener.OnItemClickListener
import com.norvino.baselib.utils.AnimUtils
import razerdp.basepopup.BasePopupWindow

class PopupTextDynamic : BasePopupWindow {
    init { setContentView(onCreateContentView()) }
    var mcontent = ""
    var mtitle = ""
    var onItemClickListener: OnItemClickListener<Int>? = null
    constructor(context: Context, mcontent: String, mtitle: String, h: Int) : super(context) {
        setMaxHeight(h)
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        this.mcontent = mcontent
        this.mtitle = mtitle
        init()
    }

    @SuppressLint("SetTextI18n")
    private fun init() {
        val tvContent = findViewById<TextView>(R.id.tvContent)
        val tvNickName = findViewById<TextView>(R.id.tvNickName)
        tvContent.text = mcontent
        // The title gets a leading @, e.g. "abc" is shown as "@abc".
        tvNickName.text = "@$mtitle"
    }

    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.item_popup_text)
    }
}
