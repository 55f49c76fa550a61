/*
 * Records the tapped row of the liked list on the activity, then opens or closes the shared popup
 * for it. The download callback later reads selectIndex, so this click must happen before it.
 */
package com.valravex.music.activity.music

import android.view.View
import com.valravex.music.bean.Music
import com.valravex.music.popup.PopupLocalMusic
import com.norvino.baselib.callback.IClickListener

/**
 * 音乐条目点击：记录选中条目，并切换弹窗的显示状态
 */
class LikeDetailActivityInitDataOnItemViewBindingClosure1x2(private val activity: LikeDetailActivity, private val position: Int) : IClickListener {
    override fun onClick(view: View?) {
        super.onClick(view)
    }

    override fun onClickView(view: View?) {
        val mActivity = activity
        mActivity.musicData = mActivity.radioList.get(position) as Music
        activity.selectIndex = position
        val pop: PopupLocalMusic? = activity.popupLocalMusic
        pop?.run {
            // A tap while the popup is open only closes it, even on another row, though the
            // selection above is still updated.
            if (isShowing) {
                dismiss()
            } else {
                updateMusic(activity.radioList.get(position) as Music)
                showPopupWindow()
            }
        }
    }
}
