/*
 * Handles a tap on one myHomeList entry, the background list whose index 0 holds the blank slot
 * added when the list loads. At index 0, a VIP user can pick one local image, which is uploaded
 * and shown in that slot. Every other entry follows the head-list rule: it is applied through
 * updateUserInfo when isUse == 1 and the VIP check passes, and otherwise a dialog offers the VIP
 * payment screen.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.personal.VipPaymentActivity
import com.valravex.music.utils.AppUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.utils.ImageSelector

class HeadListFragmentInitDataOnItemViewBindingClosure2x1(
    private val position: Int,
    private val fragment: HeadListFragment
) : IClickListener {

    override fun onClickView(view: View?) {

        // The first slot lets VIP users pick their own image
        if (position == 0) {
            // A null userBean counts as non-VIP here as well.
            val isVip = MyApp.userBean?.vip == 1
            if (!isVip) {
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
                // Non-VIP users never reach the image picker, whatever the slot holds.
                return
            }
            ImageSelector.selectSingle(fragment.activity!!, object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    // A null or an empty selection leaves dressParam, the list and the adapter
                    // unchanged.
                    if (result == null)
                        return
                    if (result.isNotEmpty()) {
                        // dressParam is rebuilt with an empty name and type "1" before uploadFile
                        // is called with the first picked item's compressPath.
                        fragment.dressParam.clear()
                        fragment.dressParam["name"] = ""
                        fragment.dressParam["type"] = "1"
                        fragment.uploadFile(1, result[0].compressPath)
                        // The slot is given the local compressPath and redrawn right after the
                        // uploadFile call.
                        fragment.myHomeList[position].img = result[0].compressPath
                        fragment.myHomeAdapter?.notifyDataSetChanged()
                    }
                }

                // Cancelling the picker changes nothing.
                override fun onCancel() {

                }
            })
        } else if (fragment.myHomeList[position].isUse == 1) {
            // For positions above 0, an entry with isUse == 1 is applied unless the user lacks VIP
            // and its vipType is not "0".
            val isVip = MyApp.userBean?.vip == 1
            if (!isVip && fragment.myHomeList[position].vipType != "0") {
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
                return
            }
            // selectMyHome records the chosen position before the refresh. Both maps are reset, so
            // updateUserInfo receives only homeBackground, and a null img is sent as an empty
            // string.
            fragment.selectMyHome = position
            fragment.myHomeAdapter?.notifyDataSetChanged()
            fragment.dressParam.clear()
            fragment.dressParam["type"] = "1"
            fragment.param.clear()
            fragment.param["homeBackground"] = fragment.myHomeList[position].img ?: ""
            fragment.updateUserInfo()
        } else {
            // This is the same label rule as the head list: only vipType "2" replaces "VIP",
            // preferring viplevelNameZw when isZw() is true and falling back to viplevelName or an
            // empty string.
            var levelName = "VIP"
            if (fragment.myHomeList[position].vipType == "2") {
                levelName = if (AppUtils.isZw()) {
                    fragment.myHomeList[position].viplevelNameZw ?: (fragment.myHomeList[position].viplevelName ?: "")
                } else {
                    fragment.myHomeList[position].viplevelName ?: ""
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
