/*
 * Bottom-anchored popup with two actions for a ForumBean: copy its content text to the clipboard,
 * or open FeedbackActivity with its id. Callers hand the bean in through setdynamicId before the
 * user taps. Both click handlers read mbaen only when they run, and both dismiss the popup
 * afterwards.
 */
package com.valravex.music.popup

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.personal.FeedbackActivity
import com.valravex.music.bean.ForumBean
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.utils.AnimUtils
import razerdp.basepopup.BasePopupWindow

class PopupMusicCopy(context: Context, code: Int) : BasePopupWindow(context) {
    /**
     * Runs before the property initializers and the later init block, so the layout is inflated by
     * the time init() looks up its views.
     */
    init { setContentView(onCreateContentView()) }

    var dynamicId: String = ""
    var mbaen: ForumBean = ForumBean()
    /**
     * Stores the bean that both click handlers read, and keeps its id as a string in dynamicId.
     */
    fun setdynamicId(mbaen: ForumBean) {
        dynamicId = mbaen.id.toString()
        this.mbaen = mbaen
    }

    private var popupShare: PopupShare2? = null
    var onItemClickListener: OnItemClickListener<Int>? = null
    var code = 0

    init {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        this.code = code
        init()
    }

    private fun init() {
        val ctContent1 = findViewById<LinearLayout>(R.id.ctContent1);
        val ctContent2 = findViewById<LinearLayout>(R.id.ctContent2);
        popupShare = PopupShare2(context)

        ctContent1.setOnClickListener {
            // Null or empty content skips the copy, but the popup still closes.
            if (!TextUtils.isEmpty(mbaen.content)) copyTextToClipboard(
                context, mbaen.content.toString()
            )
            dismiss()
        }
        ctContent2.setOnClickListener {
            val intent = Intent(context, FeedbackActivity::class.java)
            intent.putExtra("from", "1")
            intent.putExtra("type", "2")
            intent.putExtra("id", mbaen.id.toString())
            context.startActivity(intent)
            dismiss()
        }

    }

    /**
     * Puts the text on the system clipboard as a plain-text clip labelled CopiedText, replacing
     * the current primary clip, then shows a short toast.
     */
    fun copyTextToClipboard(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("CopiedText", text)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showShort("复制成功")
    }

    /**
     * Show and dismiss call the same helper with the start and end values swapped, so dismissing
     * retraces the show motion; both pass 500 as the duration argument.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(
            1f, 0f, 500
        )
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(
            0f, 1f, 500
        )
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_data_share_collect5)
    }
}
