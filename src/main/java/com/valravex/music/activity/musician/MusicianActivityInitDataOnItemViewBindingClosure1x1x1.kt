/*
 * Handles the outcome of a confirmation callback for one withdrawal row. Only a result of 1 acts:
 * if the installed WeChat is recent enough, it builds a merchant-transfer request from the
 * activity's confirm bean and that row's package info, then sends it through the app-wide API.
 */
package com.valravex.music.activity.musician

import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.LogUtils
import com.valravex.music.MyApp
import com.valravex.music.bean.WithdrawalConfirmBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.callback.OnCallback
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView

class MusicianActivityInitDataOnItemViewBindingClosure1x1x1(private val activity: MusicianActivity, private val position: Int) :
    OnCallback<Int> {

    override fun callback(t: Int?) {
        // Any other result, including null, ignores the callback.
        if (t != null && t == 1) {
            // A null API or a null version counts as 0, so the version check fails and the toast
            // is shown.
            val supported = MyApp.api?.wxAppSupportAPI
            LogUtils.e("===微信版本===$supported")
            // Minimum WeChat version that supports merchant transfer requests
            if ((supported ?: 0) >= 620889344) {
                val req = WXOpenBusinessView.Req()
                req.businessType = "requestMerchantTransfer"
                val mchId = activity.withdrawalConfirmBean?.mchId ?: ""
                // Precondition: position must index withdrawalList, and that entry must be a
                // WithdrawalDataBean for the cast to succeed.
                val packageInfo =
                    (activity.withdrawalList[position] as WithdrawalConfirmBean.WithdrawalDataBean).packageInfo
                // Each value is URL-encoded into the query, and a missing mchId or package becomes
                // an empty string.
                req.query = java.lang.String.format(
                    "mchId=%s&appId=%s&package=%s",
                    EncodeUtils.urlEncode(mchId),
                    EncodeUtils.urlEncode("YOUR_WECHAT_APP_ID"),
                    EncodeUtils.urlEncode(packageInfo ?: "")
                )
                LogUtils.e("===微信222===" + MyApp.api?.sendReq(req))
            } else {
                ToastUtils.showShort("微信版本过低，请更新微信后重试！")
            }
        }
    }

}
