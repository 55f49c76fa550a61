/*
 * Handles the server's reply to a request about one entry of the fragment's sheet list. It always
 * stops the pull-to-refresh indicator first, then removes that entry and redraws on success, or
 * shows the message when the request is rejected or fails.
 */
package com.valravex.music.fragment

import androidx.fragment.app.FragmentActivity
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.http.BaseObservableSubscriber

class PersonalFragmentDelSheetClosure(private val fragment: PersonalFragment, private val position:Int,activity: FragmentActivity) :BaseObservableSubscriber<ResultBean<String>>(activity) {
    override fun onSuccess(t: ResultBean<String>) {
        // This runs before the success check, so the indicator ends on every outcome. If the
        // fragment has no view, the step is skipped.
        fragment.view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        if (t.isSuccess){
            fragment.sheetList.removeAt(position)
            fragment.sheetListAdapter?.notifyDataSetChanged()
        }else{
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        fragment.view?.findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
        ToastUtils.showShort(t)
    }
}
