/*
 * Handles the reply to an add-to-sheet request for one Music item. On success it toggles the
 * item's isInFavoriteSheet flag and syncs the checkbox to it; otherwise it shows the reply's
 * message in a toast.
 */
package com.valravex.music.activity

import android.app.Activity
import android.widget.CheckBox

import com.valravex.music.bean.Music
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class ModeMusicListActivityAddToSheetClosure(private val data: Music?, private val cbStatus: CheckBox?, activity: Activity) :
    BaseObservableSubscriber<ResultBean<String>>(activity) {

    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // 更新数据
            data?.isInFavoriteSheet = if (data?.isInFavoriteSheet == 1) 0 else 1
            cbStatus?.isChecked = data?.isInFavoriteSheet == 1
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }


}
