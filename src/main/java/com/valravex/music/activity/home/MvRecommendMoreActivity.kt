/*
 * Lists recommended MVs from getHomeMvMoreList in a vertical list with pull-to-refresh and
 * load-more. Both gestures and the first load in initData go through getHomeMvMore. On refresh it
 * resets pageNum to 1 and replaces mvList, and on load-more it moves pageNum forward and appends.
 * Unlike the album screen, the page counter is this activity's own pageNum, while the page size
 * still comes from PageBean.defSize.
 */
package com.valravex.music.activity.home

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.adapter.MvListAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils

class MvRecommendMoreActivity : BaseActivity(), IClickListener {

    private var mvAdapter: MvListAdapter? = null
    private val mvList = ArrayList<Music>()
    /**
     * One-based index of the page last requested. It starts at 1 and is changed only in
     * getHomeMvMore, which resets it, increments it or rolls it back.
     */
    private var pageNum = 1

    override fun layoutID() = R.layout.activity_mv_recommend_more

    override fun initView() {
        MyBarUtils.setTitleCL(this, isBlack = true, layout = findViewById<TitleView>(R.id.titleView))

        findViewById<RecyclerView>(R.id.rvRecomMv).layoutManager = LinearLayoutManager(this)
        mvAdapter = MvListAdapter(this, mvList)
        findViewById<RecyclerView>(R.id.rvRecomMv).adapter = mvAdapter
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getHomeMvMore(false)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            getHomeMvMore(true)
        }
        getHomeMvMore(false)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    //获取推荐MV
    private fun getHomeMvMore(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getHomeMvMoreList(pageNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                    // A reply that arrives while the activity is finishing is ignored, which
                    // leaves the views untouched.
                    if (isFinishing) return
                    finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (t.isSuccess()) {
                    if (!isLoad) {
                        mvList.clear()
                    }
                    t.data?.list?.let { mvList.addAll(it) }
                    mvAdapter?.notifyDataSetChanged()
                    // True once mvList holds exactly the server's total, which turns load-more
                    // off. A null data block leaves it false, so load-more stays enabled.
                    val isCanLoad = t.data?.let { mvList.size == it.total } ?: false
                    if (isCanLoad) {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                    }
                   } else {
                        // A server-side error undoes the load-more increment so that the same page
                        // is requested next time, and the message is shown as a toast.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                   }
                }

                override fun onFailed(t: String?) {
                    // onFailed takes the same rollback, for example pageNum 2 back to 1, and still
                    // stops the refresh animation.
                    if (isLoad) pageNum--
                    finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * The back button in the title bar closes the screen, and clicks on other views are ignored.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }
}
