/*
 * Takes the dress-list response for HeadListFragment and uses the type string given at
 * construction to pick one of the fragment's three lists, which it replaces before refreshing that
 * list's adapter. An unsuccessful result or a failed request is shown as a short toast.
 */
package com.valravex.music.fragment

import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.DressBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber

class HeadListFragmentDressListClosure(
    private val type: String,
    private val fragment: HeadListFragment
) : BaseObservableSubscriber<ResultBean<BaseBean<List<DressBean>>>>() {

    override fun onSuccess(t: ResultBean<BaseBean<List<DressBean>>>) {
        if (t.isSuccess()) {
            // A successful result with no data or no list changes nothing, and so does a type
            // other than "0", "1" or "2".
            val list = t.data?.list ?: return
            when (type) {
                "0" -> {
                    fragment.headList.clear()
                    fragment.headList.addAll(list)
                    fragment.headAdapter?.notifyDataSetChanged()
                }
                "1" -> {
                    fragment.myHomeList.clear()
                    // A blank DressBean goes in first, so index 0 stays a fixed slot ahead of the
                    // fetched items, here and in personalList.
                    fragment.myHomeList.add(DressBean())
                    fragment.myHomeList.addAll(list)
                    fragment.myHomeAdapter?.notifyDataSetChanged()
                }
                "2" -> {
                    fragment.personalList.clear()
                    fragment.personalList.add(DressBean())
                    fragment.personalList.addAll(list)
                    fragment.personalAdapter?.notifyDataSetChanged()
                }
            }
        } else
            ToastUtils.showShort(t.msg)
    }

    override fun onFailed(t: String?) {
        ToastUtils.showShort(t)
    }
}
