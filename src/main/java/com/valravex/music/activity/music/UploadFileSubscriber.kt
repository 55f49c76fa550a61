/*
 * Handles the cover upload reply for CreateMusicListActivity and closes its loading dialog in
 * every outcome. On success with non-empty data, the returned value becomes activity.imgurl and
 * Glide loads it into imgCover; otherwise the server message or a fallback text is shown.
 */
package com.valravex.music.activity.music

import android.text.TextUtils

import com.bumptech.glide.Glide
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class UploadFileSubscriber(val activity: CreateMusicListActivity):
    BaseObservableSubscriber<ResultBean<Any>>(activity) {
    override fun onSuccess(t: ResultBean<Any>) {
        activity.dismissDialog()
        if (t.isSuccess){
            ToastUtils.showShort("上传成功")
            if (!TextUtils.isEmpty(t.data.toString())){
                activity.imgurl = t.data.toString()
                Glide.with(activity)
                    .load(t.data.toString())
                    .into(activity.imgCover!!)
            }
        }else{
            ToastUtils.showShort(t.msg?:"上传失败")
        }
    }

    override fun onFailed(t: String?) {
        activity.dismissDialog()
        ToastUtils.showShort(t?:"上传失败")
    }
}
