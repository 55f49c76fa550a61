/*
 * Handles the response of the featured list request. Both callbacks first stop the pull-to-refresh
 * animation. On success the returned items are added to the activity's firstRowList and the
 * adapter redraws; any failure shows its message as a toast.
 */
package com.valravex.music.activity

import com.valravex.music.bean.FeaturedBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

/**
 * 获取列表的请求回调，成功后追加数据并刷新列表
 */
class FeaturedAlbumsActivityGetrecordlistClosure(private val activity: FeaturedAlbumsActivity) :
    BaseObservableSubscriber<ResultBean<FeaturedBean>>(activity) {

    override fun onSuccess(t: ResultBean<FeaturedBean>) {
        activity.refresh?.finishRefresh()
        if (t.isSuccess) {
            // New items are added after existing rows rather than replacing them. A null or empty
            // list adds nothing, but the adapter is still notified.
            if (t.data?.list != null && t.data!!.list?.size!! > 0)
                activity.firstRowList.addAll(t.data!!.list)

            activity.firstRowAdapter?.notifyDataSetChanged()
        } else {
            ToastUtils.showShort(t.msg)
        }

    }

    override fun onFailed(t: String?) {
        activity.refresh?.finishRefresh()
        ToastUtils.showShort(t)
    }

}
