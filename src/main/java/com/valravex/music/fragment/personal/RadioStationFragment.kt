/*
 * Shows a paged list of collected radio stations fetched from the server, and opens a station's
 * detail screen when a row is tapped. initView builds the RecyclerView and its adapter over
 * radioList. initData wires pull-to-refresh and load-more to getCollectRadioList, then issues the
 * first request. Each response replaces or extends radioList, notifies the adapter, and turns
 * load-more on or off depending on whether every item has arrived. pageNum is shared by refresh
 * and load-more: refresh resets it to 1, load-more advances it, and a failed load-more steps it
 * back.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.detail.RadioStationDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.NewBaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader

/**
 * 收藏的电台列表
 */
class RadioStationFragment : NewBaseFragment() {
    private var param1: Int = 0

    var rvRadioStation: RecyclerView? = null

    var refreshRadio: SmartRefreshLayout? = null
    private var radioAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * Data behind the adapter; it is changed in place, and each change is followed by
     * notifyDataSetChanged so the rows on screen match it.
     */
    internal val radioList = ArrayList<Music>()
    /**
     * Page number of the most recent request, starting at 1.
     */
    private var pageNum = 1
    /**
     * Bundle key used by newInstance to store the argument and by onCreate to read it back.
     */
    private val ARG_PARAM1: String = "param1"

    override fun layoutID(): Int {
        return R.layout.fragment_history_radio_station
    }

    override fun initView(view: View) {
        refreshRadio = view.findViewById(R.id.refreshRadio)
        rvRadioStation = view.findViewById(R.id.rvRadioStation)
        rvRadioStation?.layoutManager = LinearLayoutManager(activity)
        // The bind callback reads radioList by position, so every row shows the current contents
        // of that list.
        radioAdapter = BaseRecyclerAdapter<Music>(radioList,R.layout.view_history_radio_station_list,object : OnBindViewListener{
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val rlItemRadioStation: RelativeLayout = viewHolder.getCurrentView(R.id.rlItemRadioStation) as RelativeLayout
                val rivRadioStation: RoundedImageView = viewHolder.getCurrentView(R.id.rivRadioStation) as RoundedImageView
                val tvRadioName: TextView = viewHolder.getCurrentView(R.id.tvRadioName) as TextView
                val tvRadioContent: TextView = viewHolder.getCurrentView(R.id.tvRadioContent) as TextView
                val tvRadioTime: TextView = viewHolder.getCurrentView(R.id.tvRadioTime) as TextView

                ImageLoader.showImage(requireActivity(), radioList[position].img, rivRadioStation)
                // The title falls back in order. For Zw it uses nameZw, then name, then empty
                // text. For En it uses nameEn unless that is null or empty, else name. Otherwise
                // it uses name.
                if (AppUtils.isZw()) {
                    tvRadioName.text = (radioList[position].nameZw ?: radioList[position].name ?: "")
                } else if (AppUtils.isEn()) {
                    tvRadioName.text =
                        if (TextUtils.isEmpty(radioList[position].nameEn)) radioList[position].name else radioList[position].nameEn
                } else {
                    tvRadioName.text = radioList[position].name
                }
                tvRadioContent.text = radioList[position].des
                // The row layout has a time field that this list always hides.
                tvRadioTime.visibility = View.GONE

                //长按事件
                rlItemRadioStation.setOnLongClickListener(object :View.OnLongClickListener{
                    override fun onLongClick(v: View?): Boolean {
                        return true
                    }
                })

                // Tapping a row passes the station's id as a string under the "id" key to
                // RadioStationDetailActivity. Listeners are set on every bind because row views
                // are reused, and each one captures the position being bound.
                rlItemRadioStation.setOnClickListener(object : IClickListener{
                    override fun onClickView(view: View?) {
                        val bundle=Bundle()
                        bundle.putString("id", radioList[position].id.toString())
                        startActivity(RadioStationDetailActivity::class.java, bundle)
                    }
                })
            }
        })
        rvRadioStation?.adapter = radioAdapter
    }


    /**
     * Both listeners are registered before the first load so the user can refresh or page once
     * data appears; the initial call is a refresh that requests page 1.
     */
    override fun initData() {
        refreshRadio?.setOnRefreshListener {
            getCollectRadioList(false)
        }
        refreshRadio?.setOnLoadMoreListener {
            getCollectRadioList(true)
        }
        getCollectRadioList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }


    /**
     * Empties the visible list; pageNum is left as it is, but the next refresh sets it back to 1.
     */
    fun clearAllData() {
        //清空我收藏的音乐列表
        radioList.clear()
        radioAdapter?.notifyDataSetChanged()
    }

    //分页获取收藏的电台列表
    private fun getCollectRadioList(isLoad: Boolean) {
        // Refresh always restarts from page 1, while load-more asks for the page after the last
        // one requested, e.g. page 3 after pages 1 and 2.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(
            HttpManager.request()
                .getCollectRadioList(
                    pageNum.toString(),
                    PageBean.defSize.toString()
                ), object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {

                override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                    // When the fragment is no longer attached to an activity, the response is
                    // dropped, including the refresh indicator and the list update.
                    if (activity == null) {
                        return
                    }
                    finishRefresh(refreshRadio)
                    if(t.isSuccess()){
                        // Old items are cleared only once a refresh succeeds, so a failed refresh
                        // leaves the previous list on screen.
                        if (!isLoad) {
                            radioList.clear()
                        }
                        t.data?.list?.let {
                            radioList.addAll(it)
                        }
                        radioAdapter?.notifyDataSetChanged()
                        // Load-more is switched off once the list size equals the server's total.
                        // For example, with a total of 25 and pages of 10, pages 1 to 3 bring the
                        // list to 25 and disable it. If data is null, load-more is switched back
                        // on.
                        val isLastPage: Boolean = t.data?.let { radioList.size == it.total } ?: false
                        if (isLastPage) {
                            val refreshRadio=refreshRadio
                            if(refreshRadio!=null){
                                refreshRadio.setEnableLoadMore(false)
                            }
                        } else {
                            val refreshRadio=refreshRadio
                            if(refreshRadio!=null){
                                refreshRadio.setEnableLoadMore(true)
                            }
                        }
                    }else{
                        // A rejected load-more rolls pageNum back, so the next attempt asks for
                        // the same page again instead of skipping it.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // A network failure rolls the page back the same way, closes the refresh
                    // indicator and shows the error text.
                    if (isLoad) pageNum--
                    finishRefresh(refreshRadio)
                    ToastUtils.showShort(t)
                }

            })
    }

    //获取最近收听的音乐列表
    private fun getDBRecentlyList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        if (!isLoad) {
            radioList.clear()
        }

        DBRecentlyUtils.queryAll(radioList.size.toLong(),"4").forEach {
            val music: Music = Music()
            music.id = it.musicId ?: 0
            music.name = it.name
            music.nameZw = it.nameZw
            music.nameEn = it.nameEn
            music.singerNameZw = it.singerNameZw
            music.singerName = it.singerName
            music.singerHeadImg = it.singerHeadImg
            music.albumName = it.albumName
            music.priceType = it.priceType
            music.singerId = it.singerId
            music.commentNum = it.commentNum
            music.sheet = it.sheet
            music.collectCount = it.collectCount
            music.likeCount = it.likeCount
            music.img = it.img
            music.publishTime = it.publishTime
            music.time = it.time
            music.playNum = it.playNum
            music.des = it.des
            music.desZw = it.desZw
            music.createTime = DateUtils.toYMDHMD(it.recentlyTime)
            try {
                music.price = it.file?.toDouble()
            } catch (e: Exception) {

            }
            radioList.add(music)
        }
        radioAdapter?.notifyDataSetChanged()
        finishRefresh(refreshRadio)
    }


    /**
     * newInstance stores param1 in the arguments; inside apply, ARG_PARAM1 resolves to the new
     * instance's own key field.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            RadioStationFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
