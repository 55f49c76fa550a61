/*
 * Response handler that only shows a toast: the server's msg on any reply, successful or not, or
 * the failure message.
 */
package com.valravex.music.adapter

import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class ImageViewHolderDeletedynamic1 : BaseObservableSubscriber<ResultBean<String?>>() {
    override fun onSuccess(t: ResultBean<String?>) {
        ToastUtils.showShort(t.msg)
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
