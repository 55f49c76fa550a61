/*
 * Handles the reply to an image upload: the loading dialog is dismissed on every outcome, and on
 * success the returned address is shown in imgSinger, saved in param as headImg and then passed on
 * through updateUserInfo.
 */
package com.valravex.music.activity.singer

import android.text.TextUtils
import android.widget.ImageView
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.utils.ImageLoader

class SingerDetailActivityUploadFileClosure : BaseObservableSubscriber<ResultBean<Any>> {

    private var activity: SingerDetailActivity

    constructor(activity: SingerDetailActivity) : super(activity) {
        this.activity = activity
    }

    override fun onSuccess(t: ResultBean<Any>) {
        activity.dismissDialog()
        if (t.isSuccess) {
            ToastUtils.showShort("上传成功")
            if (!TextUtils.isEmpty(t.data.toString())) {
                ImageLoader.showImage(activity, t.data.toString(), activity.findViewById<ImageView>(R.id.imgSinger))
                // param is written before updateUserInfo is called, so that call sees the new
                // headImg in the shared map.
                activity.param["headImg"] = t.data.toString()
                activity.updateUserInfo()
            }
        } else {
            // Falls back to a fixed failure text when the server sends no msg; onFailed uses the
            // same fallback for a null error.
            ToastUtils.showShort(t.msg ?: "上传失败")
        }
    }

    override fun onFailed(t:String?){
        activity.dismissDialog()
        ToastUtils.showShort(t ?: "上传失败")
    }
}
