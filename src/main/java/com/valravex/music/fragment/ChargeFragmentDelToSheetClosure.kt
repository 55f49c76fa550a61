/*
 * Receives the server's reply to a favorite-sheet toggle request. On success it flips the song's
 * isInFavoriteSheet flag and syncs the CheckBox to it; otherwise it shows the message as a toast.
 */
package com.valravex.music.fragment

import android.app.Activity
import android.widget.CheckBox
import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class ChargeFragmentDelToSheetClosure(
    private val data: Music?,
    private val cbStatus: CheckBox?,
    activity: Activity
) :
    BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess()) {
            // Any value other than 1 counts as not in the sheet, so both 0 and 2 become 1 here.
            if (data?.isInFavoriteSheet == 1) {
                data?.isInFavoriteSheet = 0
            } else {
                data?.isInFavoriteSheet = 1
            }
            cbStatus?.setChecked(data?.isInFavoriteSheet == 1)
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
