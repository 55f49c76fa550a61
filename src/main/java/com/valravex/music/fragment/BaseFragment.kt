/*
 * Abstract base fragment that resets the shared PageBean.defNum to 1 whenever a fragment is
 * created, and offers one helper that ends both the refresh and load-more indicators of a nullable
 * SmartRefreshLayout.
 */
package com.valravex.music.fragment

import android.os.Bundle

import com.valravex.music.bean.PageBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.fragment.AbstractBaseFragment

abstract class BaseFragment : AbstractBaseFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageBean.defNum = 1
    }

    fun finishRefresh(refreshLayout: SmartRefreshLayout?){
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }
}
