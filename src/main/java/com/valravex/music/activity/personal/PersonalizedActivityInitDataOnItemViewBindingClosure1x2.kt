/*
 * Handles a tap on one entry of the activity's headList. Depending on the entry, it either offers
 * the payment screen through a confirm dialog or applies the entry as the user's head dress. The
 * entry is looked up again by the stored position on every click, so headList must still hold that
 * index.
 */
package com.valravex.music.activity.personal

import android.view.View
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog

class PersonalizedActivityInitDataOnItemViewBindingClosure1x2(private val activity: PersonalizedActivity, private val position: Int) : IClickListener {
    override fun onClickView(view: View?) {
        // Entries whose isUse is not 1 are never applied here; they only lead to the payment
        // offer.
        if (activity.headList[position].isUse != 1) {
            var vipName = "VIP"
            // Only vipType "2" replaces the default "VIP" label. In the isZw case viplevelNameZw
            // is preferred, then viplevelName, then an empty string; for example, a null Zw name
            // with viplevelName "Gold" gives "Gold".
            if (activity.headList[position].vipType == "2") {
                if (AppUtils.isZw()) {
                    vipName = activity.headList[position].viplevelNameZw ?: (activity.headList[position].viplevelName ?: "")
                } else {
                    vipName = activity.headList[position].viplevelName ?: ""
                }
            }
            val msg = String.format(AppUtils.getString(R.string.alert_change_bg), vipName)
            CustomDialog.showBaseView(activity, msg, object : OnCallback<Int> {
                override fun callback(t: Int?) {
                    // The dialog passes 1 for the confirming choice; any other value, null
                    // included, just closes it.
                    if (t == 1) {
                        activity.startActivity(VipPaymentActivity::class.java)
                    }
                }
            })
        } else {
            //使用
            var isVip = 0
            if (MyApp.userBean?.vip == 1) {
                isVip = 1
            }
            // A non-VIP user, or one with no userBean, may still apply entries whose vipType is
            // "0".
            if (isVip == 0 && activity.headList[position].vipType != "0") {
                val msg = String.format(AppUtils.getString(R.string.alert_change_bg), "VIP")
                CustomDialog.showBaseView(activity, msg, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            activity.startActivity(VipPaymentActivity::class.java)
                        }
                    }
                })
                return
            }
            activity.selectHead = position
            activity.headAdapter?.notifyDataSetChanged()
            // param is cleared first so updateUserInfo gets only headImgDress, which is an empty
            // string when the entry has no img.
            activity.param.clear()
            activity.param["headImgDress"] = activity.headList[position].img ?: ""
            activity.updateUserInfo()
        }

    }
}
