/*
 * Handles a tap on one entry of the activity's myHomeList. Position 0 is a slot for a user-picked
 * picture: a VIP user picks one image, dressParam is filled, uploadFile sends it, and the list
 * shows it at once. Every other position goes through the isUse and vipType checks also used for
 * headList entries, then stores the entry's img as homeBackground in param and calls
 * updateUserInfo. Each refusal shows the same confirm dialog, which opens VipPaymentActivity when
 * confirmed.
 */
package com.valravex.music.activity.personal

import android.view.View
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.utils.AppUtils
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.utils.ImageSelector

class PersonalizedActivityInitDataOnItemViewBindingClosure2x1(private val position: Int, private val activity: PersonalizedActivity) : IClickListener {
    override fun onClickView(view: View?) {
        // Position 0 always means a custom upload, whatever that entry's isUse or vipType holds.
        if (position == 0) {
            var isVip = 0
            if (MyApp.userBean?.vip == 1) {
                isVip = 1
            }
            // Only a userBean with vip equal to 1 may upload; a null userBean counts as non-VIP.
            if (isVip == 0) {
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
            ImageSelector.selectSingle(activity, object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>?) {
                    if (result == null) {
                        return
                    }
                    // Only the first picked image is used; an empty result changes nothing.
                    if (result.isNotEmpty()) {
                        // dressParam is reset and filled with an empty name and type "1" before
                        // uploadFile is called with type 1.
                        activity.dressParam.clear()
                        activity.dressParam["name"] = ""
                        activity.dressParam["type"] = "1"
                        activity.uploadFile(1, result[0].compressPath)
                        // The entry shows the local compressed path straight away, without waiting
                        // for the upload to finish.
                        activity.myHomeList[position].img = result[0].compressPath
                        activity.myHomeAdapter?.notifyDataSetChanged()
                    }
                }

                // Cancelling the picker leaves the list and both parameter maps untouched.
                override fun onCancel() {
                }
            })
        } else {
            // For positions other than 0, an entry whose isUse is not 1 only offers the payment
            // screen and is never applied.
            if (activity.myHomeList[position].isUse != 1) {
                var vipName = "VIP"
                // As for headList, only vipType "2" swaps the "VIP" label for the level name,
                // preferring viplevelNameZw in the isZw case.
                if (activity.myHomeList[position].vipType == "2") {
                    if (AppUtils.isZw()) {
                        vipName = activity.myHomeList[position].viplevelNameZw ?: (activity.myHomeList[position].viplevelName ?: "")
                    } else {
                        vipName = activity.myHomeList[position].viplevelName ?: ""
                    }
                }
                val msg = String.format(AppUtils.getString(R.string.alert_change_bg), vipName)
                CustomDialog.showBaseView(activity, msg, object : OnCallback<Int> {
                    override fun callback(t: Int?) {
                        if (t == 1) {
                            activity.startActivity(VipPaymentActivity::class.java)
                        }
                    }
                })
                return
            } else {
                //使用
                var isVip = 0
                if (MyApp.userBean?.vip == 1) {
                    isVip = 1
                }
                // Entries with vipType "0" stay usable without VIP.
                if (isVip == 0 && activity.myHomeList[position].vipType != "0") {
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
                activity.selectMyHome = position
                activity.myHomeAdapter?.notifyDataSetChanged()
                // Both maps are reset, dressParam to just type "1" and param to just
                // homeBackground. This keeps keys from an earlier upload or selection out of
                // either map, and homeBackground is an empty string when img is null.
                activity.dressParam.clear()
                activity.dressParam["type"] = "1"
                activity.param.clear()
                activity.param["homeBackground"] = activity.myHomeList[position].img ?: ""
                activity.updateUserInfo()
            }
        }

    }
}
