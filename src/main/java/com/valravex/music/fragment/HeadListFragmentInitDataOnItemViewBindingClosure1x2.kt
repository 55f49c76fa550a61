/*
 * Handles a tap on the headList entry at the position fixed at construction. An entry with isUse
 * == 1 becomes the head image unless the user lacks VIP and its vipType is not "0". Any other
 * entry shows a dialog that offers the VIP payment screen and names the required level.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.personal.VipPaymentActivity
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog

class HeadListFragmentInitDataOnItemViewBindingClosure1x2(
    private val fragment: HeadListFragment,
    private val position: Int
) : IClickListener {

    override fun onClickView(view: View?) {
        if (fragment.headList[position].isUse == 1) {
            val isVip = MyApp.userBean?.vip == 1
            // A null userBean counts as non-VIP, because the null-safe comparison then gives
            // false.
            if (!isVip && fragment.headList[position].vipType != "0") {
                CustomDialog.showBaseView(
                    fragment.context!!,
                    String.format(
                        AppUtils.getString(R.string.alert_change_bg),
                        "VIP"
                    ), object : OnCallback<Int> {
                        override fun callback(t: Int?) {
                            if (t == 1) {
                                fragment.startActivity(VipPaymentActivity::class.java)
                            }
                        }
                    }
                )
                // Returning here leaves selectHead and param untouched while the dialog is shown.
                return
            }
            fragment.selectHead = position
            fragment.headAdapter?.notifyDataSetChanged()
            // param is cleared first, so updateUserInfo receives only headImgDress, and a null img
            // is sent as an empty string.
            fragment.param.clear()
            fragment.param["headImgDress"] = fragment.headList[position].img ?: ""
            fragment.updateUserInfo()
        } else {
            var levelName = "VIP"
            // Only vipType "2" replaces the generic label. For example, if isZw() is true and
            // viplevelNameZw is null, viplevelName is used, and if both are null the label is
            // empty.
            if (fragment.headList[position].vipType == "2") {
                levelName = if (AppUtils.isZw()) {
                    fragment.headList[position].viplevelNameZw ?: (fragment.headList[position].viplevelName ?: "")
                } else {
                    fragment.headList[position].viplevelName ?: ""
                }
            }
            CustomDialog.showBaseView(
                fragment.context!!,
                String.format(
                    AppUtils.getString(R.string.alert_change_bg),
                    levelName
                ), object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            fragment.startActivity(VipPaymentActivity::class.java)
                        }
                    }
                }
            )
        }
    }
}
