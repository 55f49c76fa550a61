/*
 * Builds Android Dialogs for a shared base library: loading indicators, confirm/cancel alerts, an
 * agreement viewer gated by a checkbox, and alerts with either a single button or a bottom button
 * row. Each function follows the same path. It inflates a layout with no parent, looks up child
 * views by id, and creates a Dialog with a style. It then sets cancelability and content, sizes
 * the window as a fraction of the screen, and wires click listeners that dismiss the dialog and
 * report to an OnCallback. The three showLoading variants and showLoginAlert return the Dialog
 * unshown, so the caller must call show(); every other function shows it before returning. Each
 * call builds a fresh Dialog and keeps no state between calls.
 */
package com.norvino.baselib.custom

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.norvino.baselib.R
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.utils.WebUtils

/**
 * Dialog相关
 */
object CustomDialog {
    /**
     * 显示加载对话框
     */
    fun showLoading(activity: Activity): Dialog {
        //LayoutInflater.Factory下方法的作用是对布局文件进行解析
        val inflater = LayoutInflater.from(activity)
        // Inflating with a null parent drops any layout params on the XML root, which is why
        // setContentView below passes explicit params; the annotation only silences the lint
        // warning about the null root.
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_loading, null)
        //v 便相当于最终显示的布局 ，显示于弹窗的时候
        val layout = v.findViewById<View>(R.id.dialog_view) as LinearLayout
        // The cast throws if the id is absent from the layout or names a view of another type.
        val proImg = v.findViewById<View>(R.id.img) as ImageView
        //加载动画
        val proAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim)
        // The animation is attached before the dialog exists; it plays once the view is drawn
        // after the caller shows the dialog.
        proImg.startAnimation(proAnimation)
        //Dialog 出现的时候是个什么效果 ， 由style决定 ， 在方法外部设置
        val loadingDialog = Dialog(activity, R.style.loading_dialog) //初始化dialog
        // Not cancelable, so the back key and outside taps do nothing; the caller must keep the
        // returned Dialog and call dismiss() itself.
        loadingDialog.setCancelable(false)
        // -1 is MATCH_PARENT, so the content fills the window in both directions.
        loadingDialog.setContentView(layout, LinearLayout.LayoutParams(-1, -1))
        // Returned without show(); the caller decides when it appears.
        return loadingDialog
    }

    /**
     * Identical to showLoading except that it is cancelable, so the back key or an outside tap
     * closes it with no notice to the caller.
     */
    fun showLoading2(activity: Activity): Dialog {
        //LayoutInflater.Factory下方法的作用是对布局文件进行解析
        val inflater = LayoutInflater.from(activity)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_loading, null)
        //v 便相当于最终显示的布局 ，显示于弹窗的时候
        val layout = v.findViewById<View>(R.id.dialog_view) as LinearLayout
        val proImg = v.findViewById<View>(R.id.img) as ImageView
        //加载动画
        val proAnimation = AnimationUtils.loadAnimation(activity, R.anim.loading_anim)
        proImg.startAnimation(proAnimation)
        //Dialog 出现的时候是个什么效果 ， 由style决定 ， 在方法外部设置
        val loadingDialog = Dialog(activity, R.style.loading_dialog) //初始化dialog
        loadingDialog.setCancelable(true)
        loadingDialog.setContentView(layout, LinearLayout.LayoutParams(-1, -1))
        return loadingDialog
    }

    /**
     * Uses a different layout, a WaveView, and the transparent style, and sizes the content from
     * the screen width.
     */
    fun showLoading3(activity: Activity): Dialog {
        //LayoutInflater.Factory下方法的作用是对布局文件进行解析
        val inflater = LayoutInflater.from(activity)
        @SuppressLint("InflateParams") val v =
            inflater.inflate(R.layout.dialog_loading_appname, null)
        //v 便相当于最终显示的布局 ，显示于弹窗的时候
        val layout = v.findViewById<View>(R.id.linContent) as LinearLayout
        // The WaveView runs its own startAnimation() here, not View.startAnimation with an
        // Animation object as in the functions above.
        val waveView = v.findViewById<View>(R.id.waveView) as WaveView
        //加载动画
        waveView.startAnimation()

        //Dialog 出现的时候是个什么效果 ， 由style决定 ， 在方法外部设置
        val loadingDialog = Dialog(activity, R.style.loading_dialog_trans) //初始化dialog
        // Not cancelable, so the dismiss listener below runs only when the caller calls dismiss().
        loadingDialog.setCancelable(false)
        // Both sides come from the screen width: on a 1080 px wide screen the content is 324 x 162
        // px.
        loadingDialog.setContentView(
            layout,
            LinearLayout.LayoutParams(
                (ScreenUtils.getScreenWidth() * 0.3).toInt(),
                (ScreenUtils.getScreenWidth() * 0.15).toInt()
            )
        )
        // Clears the view's animation whenever the dialog is dismissed.
        loadingDialog.setOnDismissListener {
            //移除动画
            waveView.clearAnimation()
        }
        return loadingDialog
    }


    /**
     * 显示指定View
     */
    fun showBaseView(context: Context, content: String, callback: OnCallback<in Int>): Dialog {
        // Width and height are both fractions of the screen width: 1080 px gives a window of 756 x
        // 540 px.
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_base_view, null)
        val dialogView = v.findViewById<View>(R.id.dialog_view)
        val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
        val tvSure = v.findViewById<View>(R.id.tv_sure) as TextView
        val tvContent = v.findViewById<View>(R.id.tvContent) as TextView
        val loadingDialog = Dialog(context, R.style.loading_dialog) //初始化dialog
        // An empty content string leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            tvContent.text = content
        }
        loadingDialog.apply {
            setCancelable(true)
            setContentView(dialogView)
            // window can be null, in which case the sizing lines are skipped and the style's size
            // applies; writing attributes back is what makes the new size take effect.
            val params = window?.attributes

            params?.width = (screenWidth * 0.7).toInt()
            params?.height = (screenWidth * 0.5).toInt()
            window?.attributes = params

            // The dialog is dismissed before the callback runs; cancel reports null and confirm
            // reports 1. Closing by back key or outside tap reports nothing.
            tvCancel.setOnClickListener {
                dismiss()
                callback.callback(null)
            }
            tvSure.setOnClickListener {
                dismiss()
                callback.callback(1)
            }
            // Shown inside apply, so the returned Dialog is already visible.
            show()

        }

        return loadingDialog

    }

    /**
     * 显示指定View
     */
    fun showBaseView(context: Context, layoutId: Int): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        // Any layout id is accepted and its whole root becomes the content; no listeners are set,
        // so only back, outside taps or the returned handle close it.
        val v = inflater.inflate(layoutId, null)
        val loadingDialog = Dialog(context, R.style.loading_dialog) //初始化dialog
        loadingDialog.apply {
            setCancelable(true)
            setContentView(v)
            val params = window?.attributes

            params?.width = (screenWidth * 0.7).toInt()
            params?.height = (screenWidth * 0.5).toInt()
            window?.attributes = params
            show()
        }

        return loadingDialog

    }


    /**
     * 显示弹窗
     * msg：内容
     * callback：回调
     */
    fun showAlert(
        context: Context,
        msg: String,
        callback: OnCallback<in Int>
    ): Dialog {
        // Same flow as the content/callback showBaseView but with a different layout and a wider
        // window: 80% by 50% of screen width, e.g. 864 x 540 px at 1080 px.
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_alert_content, null)
        val dialogView = v.findViewById<View>(R.id.dialog_view)
        val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
        val tvSure = v.findViewById<View>(R.id.tv_sure) as TextView
        val tvContent = v.findViewById<View>(R.id.tvContent) as TextView
        if (!TextUtils.isEmpty(msg)) {
            tvContent.text = msg
        }

        val loadingDialog = Dialog(context, R.style.loading_dialog) //初始化dialog
        loadingDialog.apply {
            setCancelable(true)
            setContentView(dialogView)
            val params = window?.attributes

            params?.width = (screenWidth * 0.8).toInt()
            params?.height = (screenWidth * 0.5).toInt()
            window?.attributes = params

            tvCancel.setOnClickListener {
                dismiss()
                callback.callback(null)
            }
            tvSure.setOnClickListener {
                dismiss()
                callback.callback(1)
            }
            show()
        }
        return loadingDialog
    }

    /**
     * 显示弹窗
     * msg：内容
     * isShowClose：为true时隐藏取消按钮
     * isShowSure：为true时隐藏确定按钮
     */
    fun showAlert(
        context: Context, msg: String,
        isShowClose: Boolean?,
        isShowSure: Boolean?
    ): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_alert_content, null)
        val dialogView = v.findViewById<View>(R.id.dialog_view)
        val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
        val tvSure = v.findViewById<View>(R.id.tv_sure) as TextView
        val tvContent = v.findViewById<View>(R.id.tvContent) as TextView
        if (!TextUtils.isEmpty(msg)) {
            tvContent.text = msg
        }
        // A true flag hides the matching button, and false or null leaves it visible. The two
        // flags are checked independently, so both buttons can be hidden at once.
        if (isShowSure == true)
            tvSure.visibility = View.GONE
        if (isShowClose == true)
            tvCancel.visibility = View.GONE

        val loadingDialog = Dialog(context, R.style.loading_dialog) //初始化dialog
        loadingDialog.apply {
            setCancelable(true)
            setContentView(dialogView)
            val params = window?.attributes

            params?.width = (screenWidth * 0.8).toInt()
            params?.height = (screenWidth * 0.4).toInt()
            window?.attributes = params

            // Both buttons only dismiss; this overload takes no callback, so the caller cannot
            // tell which button was pressed.
            tvCancel.setOnClickListener { this.dismiss() }
            tvSure.setOnClickListener { this.dismiss() }
            show()
        }
        return loadingDialog
    }

    /**
     * 显示弹窗
     * msg：内容
     * isGoneClose：是否隐藏取消按钮
     * isGoneSure：是否隐藏确定按钮
     */
    fun showAlert(
        context: Context, msg: String,
        isGoneClose: Boolean?,
        isGoneSure: Boolean?, callback: OnCallback<in Int>
    ): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_alert_content, null)
        val dialogView = v.findViewById<View>(R.id.dialog_view)
        val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
        val tvSure = v.findViewById<View>(R.id.tv_sure) as TextView
        val tvContent = v.findViewById<View>(R.id.tvContent) as TextView
        if (!TextUtils.isEmpty(msg)) {
            tvContent.text = msg
        }
        // Same hiding rule as the overload above, and true again means hidden.
        if (isGoneSure == true)
            tvSure.visibility = View.GONE
        if (isGoneClose == true)
            tvCancel.visibility = View.GONE

        val loadingDialog = Dialog(context, R.style.loading_dialog) //初始化dialog
        loadingDialog.apply {
            // Not cancelable, so with both flags true no button remains and only dismiss() on the
            // returned Dialog can close it.
            setCancelable(false)
            setContentView(dialogView)
            val params = window?.attributes

            params?.width = (screenWidth * 0.8).toInt()
            params?.height = (screenWidth * 0.4).toInt()
            window?.attributes = params

            // Cancel reports null and confirm reports 1, each after dismiss().
            tvCancel.setOnClickListener {
                this.dismiss()
                callback.callback(null)
            }
            tvSure.setOnClickListener {
                this.dismiss()
                callback.callback(1)
            }
            show()
        }
        return loadingDialog

    }

    /**
     * 显示弹窗（不自动显示）
     * msg：内容
     * isGoneClose：是否隐藏取消按钮
     * isGoneSure：是否隐藏确定按钮
     */
    fun showLoginAlert(
        context: Context, msg: String,
        isGoneClose: Boolean?,
        isGoneSure: Boolean?, callback: OnCallback<in Int>
    ): Dialog {
        // Same build as the callback showAlert above, but cancelable and not shown; the caller
        // must call show().
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_alert_content, null)
        val dialogView = v.findViewById<View>(R.id.dialog_view)
        val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
        val tvSure = v.findViewById<View>(R.id.tv_sure) as TextView
        val tvContent = v.findViewById<View>(R.id.tvContent) as TextView
        if (!TextUtils.isEmpty(msg)) {
            tvContent.text = msg
        }
        if (isGoneSure == true)
            tvSure.visibility = View.GONE
        if (isGoneClose == true)
            tvCancel.visibility = View.GONE

        val loadingDialog = Dialog(context, R.style.loading_dialog) //初始化dialog
        loadingDialog.apply {
            // Because it is cancelable, back or an outside tap closes it without invoking the
            // callback.
            setCancelable(true)
            setContentView(dialogView)
            val params = window?.attributes

            params?.width = (screenWidth * 0.8).toInt()
            params?.height = (screenWidth * 0.4).toInt()
            window?.attributes = params

            tvCancel.setOnClickListener {
                this.dismiss()
                callback.callback(null)
            }
            tvSure.setOnClickListener {
                this.dismiss()
                callback.callback(1)
            }
        }

        return loadingDialog

    }

    /**
     * 显示协议内容
     * msg：链接
     * onCallback：回调
     */
    fun showAgreementContent(
        context: Context,
        msg: String,
        onCallback: OnCallback<in Int>?
    ): Dialog {
        // Here the height comes from the screen height, not the width: a 1080 x 1920 px screen
        // gives 864 x 1344 px.
        val screenWidth = ScreenUtils.getScreenWidth()
        val screenHeight = ScreenUtils.getScreenHeight()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v =
            inflater.inflate(R.layout.dialog_agreement_content, null)
        val dialogView = v.findViewById<View>(R.id.dialog_view)
        val tvTitle = v.findViewById<View>(R.id.tvAlert) as TextView
        val tvCancel = v.findViewById<View>(R.id.tv_cancel) as TextView
        val tvSure = v.findViewById<View>(R.id.tv_sure) as TextView
        val webView = v.findViewById<View>(R.id.webView) as CustomWebview
        val checkBox = v.findViewById<View>(R.id.cbStatus) as CheckBox
        // The title is fixed here and overrides the layout's text.
        tvTitle.text = "服务协议和隐私政策"
        // msg is handed to WebUtils.webViewLoad together with the web view.
        WebUtils.webViewLoad(msg, webView)

        val loadingDialog = Dialog(context, R.style.loading_dialog) //初始化dialog
        loadingDialog.apply {
            setCancelable(false)
            setContentView(dialogView)
            val params = window?.attributes

            params?.width = (screenWidth * 0.8).toInt()
            params?.height = (screenHeight * 0.7).toInt()
            window?.attributes = params

            // Cancel only dismisses and sends no callback, so a caller learns of a decline only
            // through the dialog closing.
            tvCancel.setOnClickListener {
                dismiss()
            }
            tvSure.setOnClickListener {
                // Confirm is blocked until the checkbox is ticked; an unticked box shows a toast
                // and leaves the dialog open, so no callback fires.
                if (!checkBox.isChecked) {
                    ToastUtils.showShort("请先阅读完所有内容并在底部同意以上协议")
                    return@setOnClickListener
                }
                // The callback is optional and gets 1 before the dialog is dismissed, the reverse
                // of the order in the alerts above.
                if (onCallback != null) {
                    onCallback.callback(1)
                }
                dismiss()
            }
            show()
        }
        return loadingDialog
    }

    /**
     * 显示弹窗
     * content：内容
     * type：为0时完成按钮显示为“充值”
     */
    fun showAlert(
        context: Context, content: String,
        type: Int
    ): Dialog {
        // This layout has a single confirm button and a separate bottom row; this overload always
        // uses the bottom row.
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_base_alert, null)
        val dialogView = v.findViewById<View>(R.id.dialogView)
        val tvContent = v.findViewById<View>(R.id.tvContent) as TextView
        val tvSure = v.findViewById<View>(R.id.tvSure) as TextView
        val tvComplete = v.findViewById<View>(R.id.tvComplete) as TextView
        val tvCancel = v.findViewById<View>(R.id.tvCancel) as TextView
        val linBottom = v.findViewById<View>(R.id.linBottom) as LinearLayout

        // The single button is hidden and the bottom row forced visible whatever type is.
        tvSure.visibility = View.GONE
        linBottom.visibility = View.VISIBLE

        val loadingDialog = Dialog(context, R.style.loading_dialog_trans) //初始化dialog
        // Only type 0 relabels the complete button; any other value keeps the layout's label.
        if (type == 0) {
            tvComplete.text = "充值"
        }
        tvContent.text = content

        loadingDialog.apply {
            // Not cancelable, so one of the visible buttons is the only way out; all of them just
            // dismiss, and no result is reported.
            setCancelable(false)
            setContentView(dialogView)
            val params = window?.attributes

            params?.width = (screenWidth * 0.7).toInt()
            params?.height = (screenWidth * 0.5).toInt()
            window?.attributes = params

            // A listener is set on the hidden button too, so it still dismisses if something later
            // makes it visible.
            tvSure.setOnClickListener {
                dismiss()
            }
            tvComplete.setOnClickListener {
                dismiss()
            }
            tvCancel.setOnClickListener {
                dismiss()
            }
            show()
        }
        return loadingDialog
    }


    /**
     * 显示弹窗
     * content：内容
     * type：为1时只显示确定按钮，否则显示底部按钮
     * onCallback：回调
     */
    fun showAlert(
        context: Context, content: String,
        type: Int, onCallback: OnCallback<in Int>?
    ): Dialog {
        val screenWidth = ScreenUtils.getScreenWidth()
        val inflater = LayoutInflater.from(context)
        @SuppressLint("InflateParams") val v = inflater.inflate(R.layout.dialog_base_alert, null)
        val dialogView = v.findViewById<View>(R.id.dialogView)
        val tvContent = v.findViewById<View>(R.id.tvContent) as TextView
        val tvSure = v.findViewById<View>(R.id.tvSure) as TextView
        val tvComplete = v.findViewById<View>(R.id.tvComplete) as TextView
        val tvCancel = v.findViewById<View>(R.id.tvCancel) as TextView
        val linBottom = v.findViewById<View>(R.id.linBottom) as LinearLayout

        val loadingDialog = Dialog(context, R.style.loading_dialog_trans) //初始化dialog
        // Type 1 shows only the single confirm button; any other value, such as 0 or 2, shows the
        // bottom row instead.
        if (type == 1) {
            tvSure.visibility = View.VISIBLE
            linBottom.visibility = View.GONE
        } else {
            tvSure.visibility = View.GONE
            linBottom.visibility = View.VISIBLE
        }

        tvContent.text = content
        // Not cancelable, so every close goes through one of the listeners below and reports a
        // result when a callback is given.
        loadingDialog.apply {
            setCancelable(false)
            setContentView(dialogView)
            val params = window?.attributes

            params?.width = (screenWidth * 0.7).toInt()
            params?.height = (screenWidth * 0.5).toInt()
            window?.attributes = params

            // The single button and the complete button both report 1; a null callback is skipped
            // and the dialog still closes.
            tvSure.setOnClickListener {
                if (onCallback != null) {
                    onCallback.callback(1)
                }
                dismiss()
            }
            tvComplete.setOnClickListener {
                if (onCallback != null) {
                    onCallback.callback(1)
                }
                dismiss()
            }
            // Cancel reports 2, not null as in the earlier alerts, so a caller reusing one
            // callback across overloads must handle both values.
            tvCancel.setOnClickListener {
                if (onCallback != null) {
                    onCallback.callback(2)
                }
                dismiss()
            }
            show()
        }
        return loadingDialog
    }

}
