/*
 * Shows a list of radio stations in a refreshable, pageable list, in a mode chosen by param1: 1
 * lists recently browsed stations from the local recently-played store under type "4", and 2 pages
 * collected stations from the server. onCreate copies param1 from the arguments, and the binding,
 * long-press and refresh branches all read it. Both loaders write into the shared radioList, which
 * the adapter binds by position, and they also share pageNum. Any other param1 value loads nothing
 * and shows a time under each row.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.valravex.music.R
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.valravex.music.activity.detail.RadioStationDetailActivity
import kotlinx.android.synthetic.main.fragment_history_radio_station.*

class HistoryRadioStationFragment : BaseFragment() {

    // Mode flag. It stays at 0 if no arguments were set, and then no loader ever runs.
    var param1 = 0
    // Backing list of the adapter. Loaders and deletion change it in place and then call
    // notifyDataSetChanged.
    val radioList = ArrayList<Music> ()
    private var radioAdapter: BaseRecyclerAdapter<Music>? = null
    // One-based page counter. Refresh resets it to 1 and load-more raises it before the request;
    // the server path lowers it again when a load-more fails.
    private var pageNum = 1
    // This is an instance property, so newInstance reaches it through the apply receiver, which is
    // the new fragment.
    private val ARG_PARAM1 = "param1"

    companion object {

        @JvmStatic
        fun newInstance(param1: Int) =
            HistoryRadioStationFragment().apply {
                // The bundle set here is read back in onCreate to fill param1.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_history_radio_station
    }

    override fun initView() {
        rvRadioStation.layoutManager = LinearLayoutManager(activity)
        // Rows bind straight from radioList[position], so the list and the adapter must be changed
        // together.
        radioAdapter = BaseRecyclerAdapter(radioList, R.layout.view_history_radio_station_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val vRadio = viewHolder.getCurrentView(R.id.vRadio) as RelativeLayout
                val radioImg = viewHolder.getCurrentView(R.id.radioImg) as RoundedImageView
                val tvRadioName = viewHolder.getCurrentView(R.id.tvRadioName) as TextView
                val tvRadioDes = viewHolder.getCurrentView(R.id.tvRadioDes) as TextView
                val tvRadioTime = viewHolder.getCurrentView(R.id.tvRadioTime) as TextView
                //显示广播封面
                ImageLoader.showImage(requireActivity(), radioList[position].img, radioImg)
                if (AppUtils.isZw()) {
                    // In Zw mode the name falls back from nameZw to name and then to an empty
                    // string, while the description falls back only to des.
                    tvRadioName.text = if (radioList[position].nameZw == null) radioList[position].name ?: "" else radioList[position].nameZw
                    tvRadioDes.text = if (radioList[position].desZw == null) radioList[position].des else radioList[position].desZw
                } else {
                    tvRadioName.text = radioList[position].name
                    tvRadioDes.text = radioList[position].des
                }
                //阅读时间
                if (param1 == 2) {
                    //收藏广播
                    tvRadioTime.visibility = View.GONE
                } else {
                    // createTime in browsing mode is built from recentlyTime in getDBRecentlyList.
                    tvRadioTime.visibility = View.VISIBLE
                    tvRadioTime.text = AppUtils.splitTime(radioList[position].createTime)
                }
                //删除浏览记录
                vRadio.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(p0: View?): Boolean {
                        // Only browsing history can be deleted. Returning true consumes the
                        // long-press in every mode.
                        if (param1 == 1) {
                            CustomDialog.showBaseView(requireActivity(), resources.getString(R.string.delete_tip), object : OnCallback<Int> {
                                override fun callback(t: Int?) {
                                    if (t != null) {
                                        // A callback value of 1 means the user confirmed the
                                        // delete dialog.
                                        if (t == 1) {
                                            // The stored record is removed by name, id and type
                                            // "4" before the row goes. position was captured at
                                            // bind time, and the full rebind that follows gives
                                            // the shifted rows new listeners.
                                            DBRecentlyUtils.remove(radioList[position].name ?: "", radioList[position].id, "4")
                                            radioList.removeAt(position)
                                            radioAdapter?.notifyDataSetChanged()
                                        }
                                    }
                                }

                            })
                        }
                        return true
                    }
                })
                vRadio.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        val bundle = Bundle()
                        // The detail screen gets the station id as a string under the key "id".
                        bundle.putString("id", radioList[position].id.toString())
                        startActivity(RadioStationDetailActivity::class.java, bundle)
                    }
                })
            }
        })
        rvRadioStation.adapter = radioAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from the first page in the current mode.
        refreshRadio .setOnRefreshListener(OnRefreshListener {
            when (param1) {
                2 -> {
                    getCollectRadioList(false)
                }
                1 -> {
                    getDBRecentlyList(false)
                }
                else -> {
                }
            }
        })
        // Load-more appends the next page in the current mode.
        refreshRadio.setOnLoadMoreListener(OnLoadMoreListener {
            when (param1) {
                2 -> {
                    getCollectRadioList(true)
                }
                1 -> {
                    getDBRecentlyList(true)
                }
                else -> {
                }
            }
        })
        //1=浏览记录 2=收藏
        when (param1) {
            // First load when the data is initialised. It uses the same mode switch as refresh.
            2 -> {
                getCollectRadioList(false)
            }
            1 -> {
                getDBRecentlyList(false)
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    /**
     * 获取收藏的广播列表
     */
    private fun getCollectRadioList(isLoad: Boolean) {
        // isLoad chooses between appending the next page and restarting at page 1.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getCollectRadioList(pageNum.toString(), PageBean.defSize.toString()), object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                // The reply can arrive after the fragment has left its activity, so all UI work is
                // skipped then.
                if (activity == null) {
                    return
                }
                finishRefresh(refreshRadio)
                if (t.isSuccess) {
                    if (!isLoad) {
                        radioList.clear()
                    }
                    // On a refresh the list was just cleared, so the first page replaces the old
                    // data. A null list adds nothing.
                    radioList.addAll(t.data?.list ?: arrayListOf())
                    radioAdapter?.notifyDataSetChanged()
                    // Load-more is turned off once the list holds the total count, for example 25
                    // rows against a total of 25. A null total never matches, so load-more stays
                    // on.
                    if (t.data?.total == radioList.size) {
                        refreshRadio.setEnableLoadMore(false)
                    } else {
                        refreshRadio.setEnableLoadMore(true)
                    }
                } else {
                    // Rolling back the page number makes the next load-more ask for the same page
                    // again.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                // Network failure gets the same rollback so the page is not skipped.
                if (isLoad) pageNum--
                finishRefresh(refreshRadio)
                ToastUtils.showShort(t)
            }
        })
    }

    /**
     * 获取浏览的广播列表
     */
    private fun getDBRecentlyList(isLoad: Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        // Clearing first makes the query offset below 0 for a refresh.
        if (!isLoad) {
            radioList.clear()
        }
        // The offset is the current list size. With 20 rows shown, the query starts after those
        // 20. pageNum is changed above but is not used by this query.
        DBRecentlyUtils.queryAll(radioList.size.toLong(), "4").forEach {
            val m = Music()
            m.id = it.musicId ?: 0L
            m.name = it.name
            m.nameZw = it.nameZw
            m.singerNameZw = it.singerNameZw
            m.singerName = it.singerName
            m.singerHeadImg = it.singerHeadImg
            m.albumName = it.albumName
            m.priceType = it.priceType
            m.singerId = it.singerId
            m.commentNum = it.commentNum
            m.sheet = it.sheet
            m.collectCount = it.collectCount
            m.likeCount = it.likeCount
            m.img = it.img
            m.publishTime = it.publishTime
            m.time = it.time
            m.playNum = it.playNum
            m.des = it.des
            m.desZw = it.desZw
            // The stored recentlyTime becomes the createTime that the row shows as its time.
            m.createTime = DateUtils.toYMDHMD(it.recentlyTime)
            try {
                // The stored file text is parsed into price. If parsing fails, the exception is
                // swallowed and price is left unset.
                m.price = it.file?.toDouble()
            } catch (e: Exception) {
            }
            radioList.add(m)
        }
        radioAdapter?.notifyDataSetChanged()
        // Only the refresh or load-more animation stops here. The load-more enabled state is left
        // as it was.
        finishRefresh(refreshRadio)
    }

    /**
     * 清空所有数据
     */
    fun clearAllData() {
        // Empties only the shown list. Stored records and pageNum are untouched, so the next
        // refresh or load-more fills it again.
        radioList.clear()
        radioAdapter?.notifyDataSetChanged()
    }
}
