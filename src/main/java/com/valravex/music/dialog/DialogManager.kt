/*
 * Builds and shows the app's modal popups: a membership upsell, a track or album purchase
 * confirmation, a reward prompt, a withdrawal method picker, a withdrawal record summary and a
 * payout account form. Every function inflates its own layout and uses the child view with id
 * dialogView as the dialog content. It then makes the dialog non-cancelable, sizes the window to a
 * share of the screen width, wires the buttons, shows the dialog and returns it. Most functions
 * report the user's choice as an Int or String code through OnCallback. The object keeps no state
 * between calls.
 */
package com.valravex.music.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.valravex.music.R
import com.valravex.music.bean.BillBean
import com.valravex.music.bean.Music
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.qmuiteam.qmui.layout.QMUIButton
import com.norvino.baselib.BaseApp
import com.norvino.baselib.callback.OnCallback
import java.math.BigDecimal

object DialogManager {

    /**
     * Shows the membership prompt at 70% of screen width with the given content text. Close
     * reports 0. Open reports 1 only when AppUtils.isLogin2Jump() returns true.
     */
    fun showOpenVip(context: Context, content: String, callback: OnCallback<Int>): Dialog {
        val width = ScreenUtils.getScreenWidth()
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_vip_open, null)
        val dialogLayout = v.findViewById<View>(R.id.dialogView)
        val imgOpen = v.findViewById<ImageView>(R.id.imgOpen)
        val imgClose = v.findViewById<ImageView>(R.id.imgClose)
        val tvContent = v.findViewById<TextView>(R.id.tvContent)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        tvContent.text = content
        // The open button image depends on AppUtils.isZw(): a drawable when it is true, a mipmap
        // otherwise.
        if (AppUtils.isZw()){
            imgOpen.setImageResource(R.drawable.btn_ktvip_2)
        }else{
            imgOpen.setImageResource(R.mipmap.btn_ktvip)
        }
        dialog.setCancelable(false)
        dialog.setContentView(dialogLayout)
        // The window attributes are read, given a new width and written back so the window applies
        // the width. If the dialog has no window, both steps are skipped and the layout's own
        // width stays.
        val lp = dialog.window?.attributes
        lp?.width = (width * 0.7).toInt()
        dialog.window?.attributes = lp
        imgClose.setOnClickListener {
            dialog.dismiss()
            callback.callback(0)
        }
        imgOpen.setOnClickListener {
            dialog.dismiss()
            // The dialog is already dismissed at this point. When the login check returns false,
            // the caller gets no callback at all.
            if (AppUtils.isLogin2Jump()){
                callback.callback(1)
            }

        }
        dialog.show()
        return dialog
    }

    /**
     * Shows a purchase confirmation at 80% width whose title and price come from data. Close
     * reports 0 and buy reports 1. A null data still shows, with "null" names and a price of 0.00.
     */
    fun showBuy3(
        context: Context,
        data: Music?,
        callback: OnCallback<Int>
    ): Dialog {
        val width = ScreenUtils.getScreenWidth()
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_buy_open_2, null)
        val dialogLayout = v.findViewById<View>(R.id.dialogView)
        val tvBuy = v.findViewById<TextView>(R.id.tvBuy)
        val imgClose = v.findViewById<ImageView>(R.id.imgClose)
        val tvTitle = v.findViewById<TextView>(R.id.tvTitle)
        val tvPrice = v.findViewById<TextView>(R.id.tvPrice)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        dialog.setCancelable(false)
        dialog.setContentView(dialogLayout)
        // In the isZw branch each name prefers its Zw variant and falls back to the plain field
        // through the Elvis chain.
        if (AppUtils.isZw()){
            // An item counts as a single track only when albumId is empty and type is not "5".
            // With no albumId and type "5", the album branch is used, and the title falls back
            // from the album names to the track names.
            if (TextUtils.isEmpty(data?.albumId)&&data?.type != "5"){
                // 单曲
                if(data?.recordType==2){
                    tvTitle.text = "%s:《%s》"
                        .format(BaseApp.instance.resources.getString(R.string.comment_table3), data?.recordNameZw?:data?.recordName)
                }else{
                    tvTitle.text = "《%s》".format(data?.nameZw?:data?.name)
                }
            }else{
                // 专辑
                tvTitle.text = "%s:《%s》"
                    .format(BaseApp.instance.resources.getString(R.string.tips_music_record), data?.albumNameZw?:data?.albumName?:data?.nameZw?:data?.name)
            }
        }else{
            if (TextUtils.isEmpty(data?.albumId)&&data?.type != "5"){
                // 单曲
                if(data?.recordType==2){
                    tvTitle.text = "%s:《%s》"
                        .format(BaseApp.instance.resources.getString(R.string.comment_table3), data?.recordName)
                }else{
                    tvTitle.text = "《%s》".format(data?.name)
                }
            }else{
                // 专辑
                tvTitle.text = "%s:《%s》"
                    .format(BaseApp.instance.resources.getString(R.string.tips_music_record), data?.albumName?:data?.name)
            }
        }
        // The price follows albumId only, not type. A type "5" item without albumId therefore
        // shows an album title but uses price. Example: albumId "7", albumPrice null, price 9.9
        // gives "¥9.90".
        if (!TextUtils.isEmpty(data?.albumId)){
            tvPrice.text = "%s：¥%.2f".format(context.resources.getString(R.string.tips_price),data?.albumPrice?:data?.price?:0.0)
        }else{
            tvPrice.text = "%s：¥%.2f".format(context.resources.getString(R.string.tips_price),data?.price?:0.0)
        }
        val lp = dialog.window?.attributes
        lp?.width = (width * 0.8).toInt()
        dialog.window?.attributes = lp
        imgClose.setOnClickListener {
            dialog.dismiss()
            callback.callback(0)
        }
        tvBuy.setOnClickListener {
            dialog.dismiss()
            callback.callback(1)
        }
        dialog.show()
        return dialog
    }

    /**
     * Shows a reward prompt at 80% width. Play reports 0 and cancel reports 1.
     */
    fun showExperience(
        context: Context,
        content: String?,
        callback: OnCallback<Int>
    ): Dialog {
        val width = ScreenUtils.getScreenWidth()
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_experience, null)
        val dialogLayout = v.findViewById<View>(R.id.dialogView)
        val tvPlay = v.findViewById<LinearLayout>(R.id.tvPlay)
        val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
        val tvContent = v.findViewById<TextView>(R.id.tvContent)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        // The content is prefixed with a plus sign, so "20" shows as "+20". A null content is
        // formatted as "+null".
        tvContent.text = "+%s".format(content)
        dialog.setCancelable(false)
        dialog.setContentView(dialogLayout)
        val lp = dialog.window?.attributes
        lp?.width = (width * 0.8).toInt()
        dialog.window?.attributes = lp
        tvPlay.setOnClickListener {
            dialog.dismiss()
            callback.callback(0)
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
            callback.callback(1)
        }
        dialog.show()
        return dialog
    }

    /**
     * Shows the withdrawal method picker at 80% width. Alipay reports 1 and WeChat reports 2. The
     * callback runs before the dismiss, so it fires while the dialog is still showing. The other
     * two buttons only close the dialog.
     */
    fun showWithdrawal(
        context: Context,
        callback: OnCallback<Int>
    ): Dialog {
        val width = ScreenUtils.getScreenWidth()
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_withdrawal, null)
        val dialogLayout = v.findViewById<View>(R.id.dialogView)
        val flContent = v.findViewById<FrameLayout>(R.id.flContent)
        val tvPlay = v.findViewById<LinearLayout>(R.id.tvPlay)
        val tvCancel = v.findViewById<TextView>(R.id.tvCancel)
        val tvWechat = v.findViewById<TextView>(R.id.btnWechat)
        val tvZfb = v.findViewById<TextView>(R.id.btnZfb)
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        dialog.setCancelable(false)
        dialog.setContentView(dialogLayout)
        val lp = dialog.window?.attributes
        lp?.width = (width * 0.8).toInt()
        dialog.window?.attributes = lp
        tvZfb.setOnClickListener {
            callback.callback(1)
            dialog.dismiss()
        }
        tvWechat.setOnClickListener {
            callback.callback(2)
            dialog.dismiss()
        }
        tvPlay.setOnClickListener {
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Shows a read-only summary of one withdrawal record, with no callback. When billBean is null,
     * every text view keeps its layout default.
     */
    fun showWithdrawalResult(
        context: Context,
        billBean: BillBean?
    ): Dialog {
        val width = ScreenUtils.getScreenWidth()
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_withdrawal_result, null)
        val dialogLayout = v.findViewById<View>(R.id.dialogView)
        // 根布局
        val flContent = v.findViewById<FrameLayout>(R.id.flContent)
        // 成功失败
        val tvTips = v.findViewById<TextView>(R.id.tvTips)
        // 提现金额
        val tvTotal = v.findViewById<TextView>(R.id.tvPriceTotal)
        // 手续费金额
        val tvFee = v.findViewById<TextView>(R.id.tvPriceFee)
        // 实际收入金额
        val tvIncome = v.findViewById<TextView>(R.id.tvPrice)
        // 收入支付方式
        val tvPayType = v.findViewById<TextView>(R.id.tvPayType)
        // 提现时间
        val tvTime = v.findViewById<TextView>(R.id.tvTime)
        // 拒绝原因
        val tvReason = v.findViewById<TextView>(R.id.tvReason)
        // 关闭按钮
        val tvPlay = v.findViewById<LinearLayout>(R.id.tvPlay)
        // 确定按钮
        val btnSubmit = v.findViewById<QMUIButton>(com.norvino.baselib.R.id.btnSubmit)
        // The fields are filled before the Dialog is created because they only touch the inflated
        // views.
        if (billBean!=null){
            // 0.审核中 1.成功 2.失败
            when(billBean.auditState){
                "0"->{
                    tvTips.text = AppUtils.getString(R.string.tips_audit)
                }
                "1"->{
                    tvTips.text = AppUtils.getString(R.string.tips_withdrawal_success)
                }
                "2"->{
                    tvTips.text = AppUtils.getString(R.string.tips_withdrawal_fail)
                    // 失败页面显示原因
                    if (!TextUtils.isEmpty(billBean.auditReason)){
                        tvReason.visibility = View.VISIBLE
                        tvReason.text = "%s：%s".format(AppUtils.getString(R.string.tips_reason),billBean.auditReason?:"")
                    }
                }
                else->{
                    tvTips.text = ""
                }
            }
            // 提现总额
            val priceTotal = billBean.price?.setScale(2, BigDecimal.ROUND_DOWN)?:0
            tvTotal.text = "%s：%s".format(AppUtils.getString(R.string.tips_withdrawal_price),priceTotal)
            // 手续费
            val priceFee = billBean.proceduresFee?:"0"
            tvFee.text = "%s：%s".format(AppUtils.getString(R.string.tips_commission),priceFee)
            // 实际收入
            val priceIncome = billBean.actualReceived?.setScale(2, BigDecimal.ROUND_DOWN)?:0
            tvIncome.text = "%s：%s".format(AppUtils.getString(R.string.tips_real_income),priceIncome)
            // 收入支付方式
            when(billBean.withdrawalPlatform){
                "0"->{
                    tvPayType.text = "微信"
                }
                "1"->{
                    tvPayType.text = "支付宝"
                }
                else->{
                    tvPayType.text = ""
                }
            }
            // 提现时间
            tvTime.text = "时间：%s".format(billBean.createTime?:"")
        }
        // The window width is 80% of the screen, matching the other wide dialogs.
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        dialog.setCancelable(false)
        dialog.setContentView(dialogLayout)
        val lp = dialog.window?.attributes
        lp?.width = (width * 0.8).toInt()
        dialog.window?.attributes = lp
        tvPlay.setOnClickListener {
            dialog.dismiss()
        }
        btnSubmit.setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

    /**
     * Shows a payout account form. For type "wechat", only the real name is collected and the
     * callback gets that name. For any other type, the account is required too.
     */
    fun showEditAccount(
        context: Context,
        type: String,
        callback: OnCallback<String>
    ): Dialog {
        val width = ScreenUtils.getScreenWidth()
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_edit_account, null)
        val dialogLayout = v.findViewById<View>(R.id.dialogView)
        // 根布局
        val flContent = v.findViewById<FrameLayout>(R.id.flContent)
        val rlLayout = v.findViewById<RelativeLayout>(R.id.rlLayout)
        val tvPlay = v.findViewById<LinearLayout>(R.id.tvPlay)
        val tvCancel = v.findViewById<TextView>(R.id.btnCancel)
        val tvComplete = v.findViewById<TextView>(R.id.btnComplete)
        val etName = v.findViewById<EditText>(R.id.etName)
        val etAccount = v.findViewById<EditText>(R.id.editAccount)
        val labPayType = v.findViewById<TextView>(R.id.labPayType)
        etName.hint = "%s".format(AppUtils.getString(R.string.tips_real_name), AppUtils.getString(R.string.singer_authentication_name_tip))
        // For WeChat, rlLayout is hidden so only the name entry shows.
        if (type == "wechat"){
            rlLayout.visibility = View.GONE
        }
        // The account hint is built from the Alipay strings for every type.
        etAccount.hint = "%s%s".format(AppUtils.getString(R.string.tips_pay_ali), AppUtils.getString(R.string.tips_account))
        if (type == "wechat"){
            labPayType.text = "%s".format(AppUtils.getString(R.string.tips_pay_wechat))
        }else{
            labPayType.text = "%s".format(AppUtils.getString(R.string.tips_pay_ali))
        }
        val dialog = Dialog(context, R.style.loading_dialog_trans)
        dialog.setCancelable(false)
        dialog.setContentView(dialogLayout)
        val lp = dialog.window?.attributes
        lp?.width = (width * 0.8).toInt()
        dialog.window?.attributes = lp
        tvPlay.setOnClickListener {
            dialog.dismiss()
        }
        tvCancel.setOnClickListener {
            dialog.dismiss()
        }
        tvComplete.setOnClickListener {
            // Only plain space characters are removed from both inputs, so "Li Ming" becomes
            // "LiMing". Other whitespace is kept.
            val account = etAccount.text?.toString()?.replace(" ","")?:""
            val name = etName.text?.toString()?.replace(" ","")?:""
            // The name is checked first for both types. An empty name shows a toast and keeps the
            // dialog open.
            if (name.isEmpty()){
                ToastUtils.showShort("%s%s".format(AppUtils.getString(R.string.hint_edit), AppUtils.getString(R.string.tips_real_name)))
                return@setOnClickListener
            }
            if (type == "wechat"){
                // 微信只需要姓名
                callback.callback("%s".format(name))
            }else{
                if (account.isEmpty()){
                    // The toast names the field through its hint, falling back to a literal label
                    // when the hint is null.
                    val hint = etAccount.hint?:"支付宝账号"
                    ToastUtils.showShort("%s%s".format(AppUtils.getString(R.string.hint_edit), hint))
                    return@setOnClickListener
                }
                callback.callback("%s#@#@#@#@%s".format(name,account))
            }
            // The dialog closes only after a valid submission has been reported. Any failed check
            // returns early and leaves it open.
            dialog.dismiss()
        }
        dialog.show()
        return dialog
    }

}
