/*
 * Reacts to a server reply for one collect-list row: success removes that row and redraws the
 * list, while a failed result or request error shows its message as a toast.
 */
package com.valravex.music.fragment

import androidx.fragment.app.FragmentActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class MyMusicFragmentCollectClosure(private val fragment: MyMusicFragment, private val position: Int, activity: FragmentActivity?) : BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        if (t.isSuccess) {
            // The full redraw below lets the rows after this position shift up by one index.
            fragment.collectList.removeAt(position)
            fragment.collectAdapter?.notifyDataSetChanged()
        } else {
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
