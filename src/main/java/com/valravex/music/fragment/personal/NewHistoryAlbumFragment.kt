/*
 * Shows a paged list of albums from the server's collect-album endpoint in a pull-to-refresh
 * RecyclerView. Pull-to-refresh reloads page 1 and load-more appends the next page, with pageNum
 * as shared state advanced before each request. Each row shows text chosen by app language, and a
 * tap opens the album detail screen with the album id. A second loader builds the same list from
 * recently played records in the local database.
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
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.NewBaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.ActivityManager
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

class NewHistoryAlbumFragment : NewBaseFragment() {

    var rvRadioStation: RecyclerView? = null
    var refreshRadio: SmartRefreshLayout? = null

    /**
     * Backing list read directly by the adapter. Both loaders change it and then call
     * notifyDataSetChanged, so rows and list stay in step.
     */
    private val radioList = arrayListOf<Music>()
    private var radioAdapter: BaseRecyclerAdapter<Music>? = null

    /**
     * Advanced before each request. A failed load-more rolls it back, so the next attempt asks for
     * the same page again.
     */
    private var pageNum = 1
    private var param1 = 0;

    override fun layoutID(): Int {
        return R.layout.fragment_history_radio_station
    }

    override fun initView(view: View) {
        refreshRadio = view.findViewById(R.id.refreshLayout)
        rvRadioStation = view.findViewById(R.id.rvRadioStation)
        rvRadioStation?.layoutManager = LinearLayoutManager(activity)

        // Binds one row per Music entry. Because views are recycled, each field is set on every
        // bind.
        radioAdapter = BaseRecyclerAdapter(radioList, R.layout.view_history_radio_station_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val item = radioList[position]
                val rlRadioStation = viewHolder.getCurrentView<RelativeLayout>(R.id.rlRadioStation)
                val imgBg = viewHolder.getCurrentView<RoundedImageView>(R.id.imgBg)
                val tvRadioName = viewHolder.getCurrentView<TextView>(R.id.tvRadioName)
                val tvRadioNum = viewHolder.getCurrentView<TextView>(R.id.tvRadioNum)
                val tvRadioTime = viewHolder.getCurrentView<TextView>(R.id.tvRadioTime)
                ImageLoader.showImage(requireActivity(), item.img, imgBg)
                // Language order is Zw first, then En, then the plain name fields.
                if (AppUtils.isZw()) {
                    tvRadioName?.text = item.nameZw ?: (item.name ?: "")
                    tvRadioNum?.text = "${item.musicNum}首丨${item.singerNameZw}" ?: item.singerName
                } else if (AppUtils.isEn()) {
                    // Falls back to name when nameEn is null or empty. For example, nameEn "" with
                    // name "X" shows "X".
                    tvRadioName?.text = if (!TextUtils.isEmpty(item.nameEn)) item.nameEn else item.name
                    tvRadioNum?.text = "${item.musicNum}首丨${item.singerName}"
                } else {
                    tvRadioName?.text = item.name
                    tvRadioNum?.text = "${item.musicNum}首丨${item.singerName}"
                }
                // Reset before the check so a recycled row does not keep a date that was visible
                // for an earlier item.
                tvRadioTime?.visibility = View.GONE
                if (!TextUtils.isEmpty(item.publishTime)) {
                    tvRadioTime?.visibility = View.VISIBLE
                    tvRadioTime?.text = item.publishTime
                }

                // Returning true consumes the long press, so it does not also fire the click
                // below.
                rlRadioStation?.setOnLongClickListener {
                    true
                }
                rlRadioStation?.setOnClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        val bundle = Bundle()
                        // Reads the list at click time using the position captured when the row
                        // was bound.
                        bundle.putString("id", radioList[position].id.toString())
                        ActivityManager.startActivity(AlbumDetailActivity::class.java, bundle)
                    }
                })
            }
        })

        rvRadioStation?.adapter = radioAdapter
    }

    override fun initData() {
        // Refresh passes false, which restarts at page 1 and replaces the list. Load-more passes
        // true and appends.
        refreshRadio?.setOnRefreshListener {
            getCollectRadioList(false)
        }
        refreshRadio?.setOnLoadMoreListener {
            getCollectRadioList(true)
        }
        getCollectRadioList(false)
    }

    /**
     * Copies the int passed to newInstance out of the arguments bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }


    /**
     * Only empties the list and the display. pageNum and the load-more setting are left as they
     * are.
     */
    fun clearAllData() {
        radioList.clear()
        radioAdapter?.notifyDataSetChanged()
    }

    companion object {
        private val ARG_PARAM1 = "param1"

        @JvmStatic
        fun newInstance(param1: Int) =
                NewHistoryAlbumFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }
    }

    /**
     * Computes the page, sends the request, and on reply fills radioList and toggles load-more.
     */
    private fun getCollectRadioList(isLoad: Boolean) {
        pageNum = if (isLoad) {
            pageNum + 1
        } else {
            1
        }

        HttpRequest.send(HttpManager.request().getCollectAlbumList(pageNum.toString(),PageBean.defSize.toString()),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                        // Stops early when the fragment no longer has an activity, so no views are
                        // touched after it is detached.
                        if (activity == null) return
                        finishRefresh(refreshRadio)
                        if (t.isSuccess) {
                            // A refresh swaps the old rows for page 1, while a load-more keeps
                            // them and appends.
                            if (!isLoad) {
                                radioList.clear()
                            }
                            t.data?.list?.let { radioList.addAll(it) }
                            radioAdapter?.notifyDataSetChanged()
                            // Stop loading more once every item has been fetched
                            if (t.data?.total?.let { radioList.size == it } == true) {
                                refreshRadio?.setEnableLoadMore(false)
                            } else {
                                refreshRadio?.setEnableLoadMore(true)
                            }
                        } else {
                            // Server-reported failure: a load-more undoes its page increment
                            // before showing the message.
                            if (isLoad) pageNum = pageNum - 1
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        if (isLoad) pageNum = pageNum - 1
                        // The refresh spinner is closed on network failure too, so it does not
                        // stay stuck.
                        finishRefresh(refreshRadio)
                        ToastUtils.showShort(t)
                    }
                })
    }

    // Builds the list from recently played records stored in the local database
    private fun getDBRecentlyList(isLoad: Boolean) {
        // Page numbering matches the server loader, but the query below uses the list size as its
        // offset.
        pageNum = if (isLoad) {
            pageNum + 1
        } else {
            1
        }
        if (!isLoad) {
            radioList.clear()
        }
        // Offset is the number of rows already shown. After a refresh clears the list the offset
        // is 0, and a load-more continues after the existing rows.
        val queryAll = DBRecentlyUtils.queryAll(radioList.size.toLong(), "4")
        for (recently in queryAll) {
            val music = Music()
            music.id = recently.musicId ?: 0L
            music.name = recently.name
            music.nameZw = recently.nameZw
            music.nameEn = recently.nameEn
            music.singerNameZw = recently.singerNameZw
            music.singerName = recently.singerName
            music.singerHeadImg = recently.singerHeadImg
            music.albumName = recently.albumName
            music.priceType = recently.priceType
            music.singerId = recently.singerId
            music.commentNum = recently.commentNum
            music.sheet = recently.sheet
            music.collectCount = recently.collectCount
            music.likeCount = recently.likeCount
            music.img = recently.img
            music.publishTime = recently.publishTime
            music.time = recently.time
            music.playNum = recently.playNum
            music.des = recently.des
            music.desZw = recently.desZw
            // The record's recentlyTime is formatted into createTime.
            music.createTime = DateUtils.toYMDHMD(recently.recentlyTime)
            // Parses the file field as a number. A null or non-numeric value leaves price as
            // Music() set it, because the exception is swallowed.
            try {
                music.price = recently.file?.toDouble()
            } catch (e: Exception) {
            }
            radioList.add(music)
        }
        // Updates the display and closes the refresh or load indicator once all records are added.
        radioAdapter?.notifyDataSetChanged()
        finishRefresh(refreshRadio)
    }

}
