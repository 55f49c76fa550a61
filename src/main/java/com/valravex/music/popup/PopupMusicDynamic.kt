/*
 * Bottom sheet of actions for one dynamic post, with four rows whose visibility and click meaning
 * depend on the mode value code. The host builds it with code, passes the post through
 * setdynamicId before the user taps, and listens on onItemClickListener for small integer events:
 * 1 after a successful server delete, 2 from the first row in mode 1, 3 or 4 from the second row,
 * and 5 after opening the visibility editor. The fourth row opens or closes a separate share popup
 * that is fed the same post.
 */
package com.valravex.music.popup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView

import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.UpdateDynamicVisibilityActivity
import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.AnimUtils

import razerdp.basepopup.BasePopupWindow

class PopupMusicDynamic(context: Context, var code: Int) : BasePopupWindow(context) {
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this runs before
     * the fields below exist; it only inflates a layout resource, so the views are ready when
     * init() looks them up.
     */
    init { setContentView(onCreateContentView()) }
    var onItemClickListener: OnItemClickListener<Int>? = null
    /**
     * This null initializer runs before the second init block, so the PopupShare2 created in
     * init() is not overwritten; moving this line below that block would reset it to null.
     */
    private var popupShare: PopupShare2? = null
    var dynamicId: String = ""
    var mbaen: ArticleBean = ArticleBean() //动态详情

    init {
        setBackPressEnable(true)
        setPopupGravity(Gravity.BOTTOM)
        init()
    }
    /**
     * Call this before the rows are tapped, because the delete, visibility and share handlers read
     * dynamicId and mbaen at click time.
     */
    fun setdynamicId(mbaen: ArticleBean) {
        dynamicId = mbaen.id.toString()
        this.mbaen = mbaen
    }
    /**
     * Row visibility is decided once here from code; changing code later alters what the click
     * handlers do but not which rows show. In the last branch ctContent4 keeps whatever visibility
     * the layout gives it.
     */
    private fun init() {
        val ctContent1 = findViewById<LinearLayout>(R.id.ctContent1)
        val ctContent2 = findViewById<LinearLayout>(R.id.ctContent2)
        val ctContent3 = findViewById<LinearLayout>(R.id.ctContent3)
        val ctContent4 = findViewById<LinearLayout>(R.id.ctContent4)
        val tvTitle = findViewById<TextView>(com.norvino.baselib.R.id.tv_title)
        popupShare=PopupShare2(context)
        if (code == 1) {//他人
            ctContent3.visibility = View.GONE
            ctContent2.visibility = View.GONE
            ctContent4.visibility = View.VISIBLE
        } else if (code == 2) {//举报
            ctContent3.visibility = View.GONE
            ctContent1.visibility = View.GONE
            ctContent4.visibility = View.VISIBLE
            tvTitle.text = context.getString(R.string.srl_report)
        } else if (code == 3) {//专辑详情
            ctContent3.visibility = View.GONE
            ctContent1.visibility = View.GONE
            ctContent4.visibility = View.GONE
            tvTitle.text = context.getString(R.string.tips_album)
        } else {//自己
            ctContent2.visibility = View.GONE
        }
        // init() hides this row for codes 2 and 3, so in practice it reports 2 in mode 1 and
        // deletes in any other mode.
        ctContent1.setOnClickListener {
            if (code == 1) {//举报
                onItemClickListener?.onClick(2)
            }else{
                deletedynamic(dynamicId)
            }
        }
        // init() hides this row for code 1 and for the default branch, so it only fires in modes 2
        // and 3.
        ctContent2.setOnClickListener {
            if (code == 3) {//取消收藏
                onItemClickListener?.onClick(4)
            } else {//收藏
                onItemClickListener?.onClick(3)
            }

        }
        // This row is left visible only in the default branch; the editor activity receives the
        // post id under the key dynamicId, and then the host is told with 5.
        ctContent3.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("dynamicId", dynamicId)
            context.startActivity(
                Intent(context, UpdateDynamicVisibilityActivity::class.java)
                    .putExtras(bundle)
            )
            onItemClickListener?.onClick(5)
        }
        ctContent4.setOnClickListener{
            // This acts as a toggle: a tap while the share popup is open closes it instead of
            // reopening it.
            popupShare?.run{
                if (this.isShowing){
                    this.dismiss()
                }else{
                    // mbaen holds the same reference that was passed to setdynamicId, so this type
                    // change is also seen by the caller's bean.
                    mbaen.type = 1
                    this.updateData(mbaen)
                    this.showPopupWindow()
                }
            }
        }

    }


    /**
     * 删除动态
     */
    private fun deletedynamic(dynamicId: String) {
        // The server message is toasted whether or not the delete worked; only a successful result
        // emits 1. The popup stays open, so the host decides what happens next.
        HttpRequest.send(
            HttpManager.request().deletedynamic(dynamicId),
            object : BaseObservableSubscriber<ResultBean<String?>>() {
                override fun onSuccess(t: ResultBean<String?>) {
                    ToastUtils.showShort(t.msg)
                    if (t.isSuccess) {
                        onItemClickListener?.onClick(1)
                    }
                }

                override fun onFailed(error: String?) {
                    ToastUtils.showShort(error)
                }
            }
        )
    }

    /**
     * Show and dismiss use the same helper with start and end swapped, so the sheet leaves along
     * the path it came in on.
     */
    override fun onCreateShowAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(1f, 0f, 500)
    }

    override fun onCreateDismissAnimation(): Animation {
        return AnimUtils.getTranslateVerticalAnimation(0f, 1f, 500)
    }

    fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_data_share_collect3)
    }


}
