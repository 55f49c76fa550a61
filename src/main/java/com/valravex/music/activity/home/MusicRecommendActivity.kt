/*
 * Shows recommended albums from getHomeAlbumMoreList in a two-column grid with pull-to-refresh and
 * load-more. initData connects both gestures to getHomeRecordMore and also runs one first refresh.
 * A refresh resets the page to 1 and replaces recordList, while a load-more moves to the next page
 * and appends. The page counter is PageBean.defNum rather than a field of this activity, and each
 * failure path takes back a load-more's increment. recordList is the same list handed to
 * AlbumListAdapter, so changes appear only after notifyDataSetChanged.
 */
package com.valravex.music.activity.home

import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.adapter.AlbumListAdapter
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

class MusicRecommendActivity : BaseActivity(), IClickListener {

    private var recordAdapter: AlbumListAdapter? = null
    /**
     * Shared with recordAdapter by reference, so it is changed in place and never replaced.
     */
    private val recordList = ArrayList<Music>()

    override fun layoutID() = R.layout.activity_music_recommend

    override fun initView() {
        MyBarUtils.setTitleCL(this, isBlack = true, layout = findViewById<TitleView>(R.id.titleView))

        findViewById<RecyclerView>(R.id.rvMusicRecom).layoutManager = GridLayoutManager(this, 2)
        recordAdapter = AlbumListAdapter(this, recordList)
        findViewById<RecyclerView>(R.id.rvMusicRecom).adapter = recordAdapter
        findViewById<RecyclerView>(R.id.rvMusicRecom).isFocusable = false
    }

    override fun initData() {
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener {
            getHomeRecordMore(false)
        }
        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener {
            getHomeRecordMore(true)
        }
        getHomeRecordMore(false)
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)
    }

    //获取推荐
    private fun getHomeRecordMore(isLoad: Boolean) {
        // Example: after two load-mores defNum is 3, and a pull-to-refresh sets it back to 1 so
        // the reply replaces the whole list.
        if (isLoad) {
            PageBean.defNum++
        } else {
            PageBean.defNum = 1
        }
        HttpRequest.send(HttpManager.request().getHomeAlbumMoreList(PageBean.defNum.toString(), PageBean.defSize.toString()),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                    // Drops the reply when the activity is closing, so no views are touched after
                    // finish.
                    if (isFinishing) return
                    finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                    if (t.isSuccess()) {
                        if (!isLoad) {
                            recordList.clear()
                        }
                        t.data?.list?.let { recordList.addAll(it) }
                        // An empty result switches to a one-column linear layout, and a non-empty
                        // one brings back the two-column grid set up in initView.
                        if (recordList.isEmpty()) {
                            findViewById<RecyclerView>(R.id.rvMusicRecom).layoutManager = LinearLayoutManager(
                                this@MusicRecommendActivity
                            )
                        } else {
                            findViewById<RecyclerView>(R.id.rvMusicRecom).layoutManager = GridLayoutManager(
                                this@MusicRecommendActivity,
                                2
                            )
                        }
                        recordAdapter?.notifyDataSetChanged()
                        // True only when the loaded count equals the server's total, for example
                        // 25 items held with a total of 25, and then load-more is turned off. With
                        // no data block it stays false, so load-more remains on.
                        val isCanLoad = t.data?.let { recordList.size == it.total } ?: false
                        if (isCanLoad) {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(false)
                        } else {
                            findViewById<SmartRefreshLayout>(R.id.refresh).setEnableLoadMore(true)
                        }
                    } else {
                        // Undoes the earlier increment, for example 4 back to 3, so the next
                        // load-more asks for the same page again.
                        if (isLoad) PageBean.defNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) PageBean.defNum--
                    finishRefresh(findViewById<SmartRefreshLayout>(R.id.refresh))
                    ToastUtils.showShort(t)
                }
            })
    }

    /**
     * Only the title bar's back button is handled, and it closes the screen.
     */
    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }
        }
    }
}
