/*
 * A click listener that opens the picture preview screen at the first image, showing the paths
 * held in the shared AtomicReference.
 */
package com.valravex.music.activity.personal

import android.content.Intent
import android.view.View
import com.norvino.baselib.activity.PicPreviewActivityAbstract
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.utils.AppUtils
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

class PrivateLetterSendActivityInitDataOnItemViewBindingClosure1x1x1(private val activity: PrivateLetterSendActivity, private val mList: AtomicReference<ArrayList<String>?>): IClickListener{
    override fun onClickView(view: View?) {
        // The reference is read only when the view is clicked, so a list set after binding is
        // still used; it is passed through AppUtils.listToStr for the path extra.
        activity.startActivity(
            Intent(activity, PicPreviewActivityAbstract::class.java)
                .putExtra("index", 0)
                .putExtra("path", AppUtils.listToStr(mList.get()))
        )
    }

}
