/*
 * Shows official song sheets in a pull-to-refresh list that loads one page at a time. initView
 * binds the adapter to the shared officialSongList. initData registers refresh and load-more
 * listeners, both routed to getSingerObjList, then requests the first page. Each request resets or
 * advances pageNum and sends it with the default page size. A successful reply replaces or appends
 * rows; a failed load-more rolls pageNum back so the same page is requested again.
 */
package com.valravex.music.activity.home

import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.adapter.OfficialSongAdapter
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SheetBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_official_song_list.*

/**
 * 官方歌单
 */
class OfficialSongListActivity : BaseActivity() {
    // Holds the last page requested; a refresh resets it to 1 and each load-more raises it by one
    // before the request is sent.
    private var pageNum: Int = 1
    private val paramMap = HashMap<String,String>()
    private val officialSongList: ArrayList<SheetBean> = arrayListOf()
    private var officialSongAdapter: OfficialSongAdapter? = null
    override fun layoutID(): Int = R.layout.activity_official_song_list

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvList.layoutManager = LinearLayoutManager(this)
        officialSongAdapter = OfficialSongAdapter(this, officialSongList)
        rvList.adapter = officialSongAdapter
        rvList.isFocusable = false
    }

    override fun initData() {
        refresh.setOnRefreshListener {
            getSingerObjList(false)
        }
        refresh.setOnLoadMoreListener {
            getSingerObjList(true)
        }
        getSingerObjList(false)
        titleView.btnBack.setOnClickListener {
            finish()
        }

    }

    private fun getSingerObjList(isLoad: Boolean) {
        pageNum = if (isLoad) {
            pageNum.plus(1)
        } else {
            1
        }
        paramMap["pageNum"] = pageNum.toString()
        paramMap["pageSize"] = PageBean.defSize.toString()
        HttpRequest.send(HttpManager.request().getOfficialSongList(paramMap), object : BaseObservableSubscriber<ResultBean<BaseBean<List<SheetBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<SheetBean>>>) {
                // Drops the response if the activity is already closing, so the list and refresh
                // view are not touched after finish.
                if (isFinishing) {
                    return
                }
                finishRefresh(refresh)
                if (t.isSuccess) {
                    if (!isLoad) {
                        officialSongList.clear()
                    }
                    t.data?.list?.let { officialSongList.addAll(it) }
                    officialSongAdapter?.notifyDataSetChanged()
                    // Load-more turns off only when the list size equals total exactly, e.g. 20
                    // loaded of total 20; if data is null it stays on.
                    refresh.setEnableLoadMore(!(t.data != null && officialSongList.size == t.data!!.total))
                } else {
                    // Undoes the increment made for this load-more, so the next attempt asks for
                    // the same page instead of skipping it.
                    if (isLoad) pageNum = pageNum.minus(1)
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum = pageNum.minus(1)
                finishRefresh(refresh)
                ToastUtils.showShort(t)
            }
        })
    }
}
