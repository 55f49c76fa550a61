/*
 * Handles a tap on one entry of the personal background list. Position 0 lets a VIP user pick a
 * photo from the album through ImageSelector, and shows an upgrade dialog to anyone else. Any
 * other position either applies that entry's preset image or shows a dialog naming the membership
 * level it needs. Applying a preset fills the fragment's shared dressParam and param maps and then
 * calls updateUserInfo, so position must be a valid index into fragment.personalList.
 */
package com.valravex.music.fragment

import android.view.View
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.utils.ImageSelector

class HeadListFragmentInitDataOnItemViewBindingClosure3x1(private var position: Int, private var fragment: HeadListFragment) : IClickListener {
    override fun onClickView(v: View?) {
        if (position == 0) {
            val userBean = MyApp.userBean
            // vip is true only when userBean is non-null and its vip field equals 1; a missing
            // user counts as non-VIP.
            val vip = userBean?.vip == 1
            if (vip) {
                //会员可从相册选择背景图
                ImageSelector.selectSingle(
                    fragment.activity!!,
                    HeadListFragmentInitDataOnItemViewBindingOnClickViewClosure3x1x2(fragment, position)
                )
            } else {
                val s = String.format(
                    AppUtils.getString(R.string.alert_change_bg), "VIP"
                )
                CustomDialog.showBaseView(
                    fragment.context!!, s,
                    HeadListFragmentInitDataOnItemViewBindingOnClickViewClosure3x1x1(fragment)
                )
            }
        } else {
            // Only isUse == 1 marks an entry the user may apply; any other value falls through to
            // the level prompt below.
            if (fragment.personalList[position].isUse == 1) {
                val userBean = MyApp.userBean
                val vip = userBean?.vip == 1
                // A usable entry still needs VIP when vipType is anything but "0", so a non-VIP
                // user gets the same VIP prompt as at position 0.
                if (!vip && fragment.personalList[position].vipType != "0") {
                    val s = String.format(
                        AppUtils.getString(R.string.alert_change_bg), "VIP"
                    )
                    CustomDialog.showBaseView(
                        fragment.context!!, s,
                        HeadListFragmentInitDataOnItemViewBindingOnClickViewClosure3x1x3(fragment)
                    )
                } else {
                    // Records the tapped position as the selection and redraws the list before the
                    // update is sent.
                    fragment.selectPersonal = position
                    fragment.personalAdapter?.notifyDataSetChanged()
                    //普通背景
                    fragment.dressParam.clear()
                    fragment.dressParam["type"] = "2"
                    fragment.param.clear()
                    // A null img is stored as an empty string, not as null.
                    fragment.param["personalBackground"] = fragment.personalList[position].img ?: ""
                    fragment.updateUserInfo()
                }
            } else {
                //提示所需的会员等级
                var viplevelName = "VIP"
                // Only vipType "2" shows a specific level name; other types keep "VIP". When
                // AppUtils.isZw() is true, viplevelNameZw is tried first, then viplevelName, then
                // an empty string.
                if (fragment.personalList[position].vipType == "2") {
                    viplevelName = if (AppUtils.isZw()) {
                        fragment.personalList[position].viplevelNameZw
                            ?: fragment.personalList[position].viplevelName ?: ""
                    } else {
                        fragment.personalList[position].viplevelName ?: ""
                    }
                }
                // The chosen name fills the placeholder in alert_change_bg.
                val s = String.format(
                    AppUtils.getString(R.string.alert_change_bg), viplevelName
                )
                CustomDialog.showBaseView(
                    fragment.context!!, s,
                    HeadListFragmentInitDataOnItemViewBindingOnClickViewClosure3x1x4(fragment)
                )
            }
        }
    }
}
