/*
 * Handles the reply to a collect toggle on the program detail screen. On success it flips the
 * local collect flag between 1 and 0 without refetching anything. On failure it shows the message.
 * The type given at construction picks the target: either the program itself or one entry of the
 * activity's like list.
 */
package com.valravex.music.activity.program

import android.widget.ImageView
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 节目收藏
 */
class ProgramDetailAdActivityCollectClosure(private val activity: ProgramDetailAdActivity, private val type: Int,
                                       private val position: Int) : BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // Type 0 updates programData and the imgCollect icon. Any other type uses position,
            // which must be a valid index into likeList.
            if (type == 0) {
                if (activity.programData?.collect == 1) {
                    activity.programData?.collect = 0
                    activity.findViewById<ImageView>(R.id.imgCollect).setImageResource(R.mipmap.icon_collect)
                } else {
                    activity.programData?.collect = 1
                    activity.findViewById<ImageView>(R.id.imgCollect).setImageResource(R.mipmap.icon_collected)
                }
            } else {
                if (activity.likeList[position].collect != 1) {
                    activity.likeList[position].collect = 1
                } else {
                    activity.likeList[position].collect = 0
                }
                activity.mvLikeAdapter?.notifyItemChanged(position)
            }
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
