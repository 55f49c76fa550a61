/*
 * Click handler for a recommendation item. It copies the RecomBean's id, nickname and content,
 * plus the current image, into a new ArticleBean. It then hands that bean to the activity's popup
 * and toggles the popup.
 */
package com.valravex.music.activity.personal

import android.view.View

import com.valravex.music.bean.ArticleBean
import com.valravex.music.bean.RecomBean
import com.valravex.music.popup.PopupMusicDynamic
import com.norvino.baselib.callback.IClickListener
import java.util.concurrent.atomic.AtomicReference

class PersonalMainActivityInitDataOnItemViewBindingClosure4x1(
    private val bean1: RecomBean,
    private val mimage: AtomicReference<String?>,
    private val activity: PersonalMainActivity
) : IClickListener {
    override fun onClickView(view: View?) {
        val bean = ArticleBean()
        bean.setId(bean1.getId().toString())
        bean.setTitle(bean1.getNickname().toString())
        bean.setContent(bean1.getContent().toString())
        // Reads the reference at click time, so the latest image stored in it is used.
        bean.setImg(mimage.get())
        // The bean is set even when this click only dismisses an open popup. When popupMusicDetail
        // is null, the click does nothing.
        activity.popupMusicDetail?.setdynamicId(bean)
        activity.popupMusicDetail?.let {
            if (it.isShowing) {
                it.dismiss()
            } else {
                it.showPopupWindow()
            }
        }
    }
}
