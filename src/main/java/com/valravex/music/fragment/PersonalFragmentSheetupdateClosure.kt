/*
 * Handles a reply whose success shows the server message, clears fragment.mcode, resets the tv_gl
 * label, and rebuilds the sheet list by emptying it and calling getSheetList_2. Unlike the
 * refresh-based handler, it never stops a refresh indicator. It also does not need a view to clear
 * mcode or start the reload.
 */
package com.valravex.music.fragment

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valravex.music.R
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class PersonalFragmentSheetupdateClosure(private val fragment: PersonalFragment,activity: FragmentActivity) :BaseObservableSubscriber<ResultBean<SingerBean>>(activity) {
    override fun onSuccess(t: ResultBean<SingerBean>) {
        if (t.isSuccess){

            // The message is shown on both branches, so the server's success text also reaches the
            // user.
            ToastUtils.showShort(t.msg)
            fragment.mcode = false
            fragment.view?.findViewById<TextView>(R.id.tv_gl)?.text = fragment.getString(R.string.srl_header_gl)

            if (fragment.sheetList != null && fragment.sheetListAdapter != null) {
                fragment.sheetList.clear()
                fragment.sheetListAdapter?.notifyDataSetChanged()
            }
            fragment.getSheetList_2()
        }else{
            ToastUtils.showShort(t.msg)
        }
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
