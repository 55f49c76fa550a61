/*
 * Handles the reply to the user-info update. It toasts the server message. On success with
 * dressParam type "2", it either returns RESULT_OK to the caller (form "1") or opens
 * PersonalMainActivity for the current user, and then it finishes the activity. Failures only
 * toast the error text.
 */
package com.valravex.music.activity.personal

import android.app.Activity
import android.os.Bundle
import com.valravex.music.MyApp
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class PersonalizedActivityUpdateUserInfoClosure(private val activity: PersonalizedActivity) : BaseObservableSubscriber<ResultBean<String>>(activity ) {
    override fun onSuccess(t: ResultBean<String>) {
        ToastUtils.showShort(t.msg)
        if (t.isSuccess) {
            if (activity.dressParam["type"] == "2"){
                if (activity.form == "1"){
                    activity.setResult(Activity.RESULT_OK)
                }else{
                    val bundle = Bundle()
                    val userBean = MyApp.getUserBean()
                    // With no stored user bean, toString on the null id passes the text "null" as
                    // the id.
                    bundle.putString("id", userBean?.id.toString())
                    activity.startActivity(PersonalMainActivity::class.java, bundle)
                }
            }
            activity.finish()
        }
    }
    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }

}
