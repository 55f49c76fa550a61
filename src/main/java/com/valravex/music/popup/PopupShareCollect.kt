/*
 * Bottom popup with two actions, collect and share, which it reports to a listener set by the
 * caller as an index. The init block sets the content view before either constructor body runs, so
 * init() can find both rows. Each row dismisses the popup before it calls the listener.
 */
package com.valravex.music.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import com.valravex.music.R
import com.valravex.music.listener.OnItemClickListener
import com.norvino.baselib.utils.AnimUtils
import razerdp.basepopup.BasePopupWindow

class PopupShareCollect : BasePopupWindow {
    init { setContentView(onCreateContentView()) }
    var onItemClickListener: OnItemClickListener<Int>? = null

    constructor(context: Context, width: Int, height: Int) : super(context, width, height) {
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()
    }
    constructor(context: Context) : super(context) {
        setBackPressEnable(true)
        popupGravity = Gravity.BOTTOM
        init()
    }

    private fun init() {
        val linCollect = findViewById<LinearLayout>(R.id.linCollect)
        val linShare= findViewById<LinearLayout>(R.id.linToShare)

        // Collect reports index 0. The listener is read at click time, so it may be assigned after
        // construction.
        linCollect.setOnClickListener {
            dismiss()
            if (onItemClickListener != null)
                onItemClickListener!!.onClick(0)
        }

        // Share reports index 1.
        linShare.setOnClickListener {
            dismiss()
            if (onItemClickListener != null)
                onItemClickListener!!.onClick(1)
        }

    }

    /**
     * Show and dismiss use the same helper with the endpoints swapped and the same duration of
     * 500.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_data_share_collect)
    }
}
