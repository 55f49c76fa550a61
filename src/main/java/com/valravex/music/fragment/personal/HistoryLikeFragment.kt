/*
 * Shows the user's liked songs as a paged, pull-to-refresh list loaded from the server, and gives
 * each row a play action and a detail popup. initView builds the adapter over radioList and
 * creates the share, send-close, sound and detail popups, linking their listeners so one popup's
 * choice opens another or starts an activity. initData hooks refresh and load-more to
 * getCollectRadioList and loads page 1. musicData holds the row whose mode icon was tapped last,
 * and the popup actions read it. pageNum is shared by getCollectRadioList and getDBRecentlyList,
 * which rebuilds the list from local recently-played rows instead.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.NewBaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.player.SPUtils
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.popup.PopupMusicSound
import com.valravex.music.popup.PopupSendClose
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.PlayObjUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader

/**
 * Use the [HistoryLikeFragment.newInstance] factory method to
 * create an instance of this fragment.
 * 听过的歌收藏的歌
 */
class HistoryLikeFragment : NewBaseFragment() {
    /**
     * Key under which newInstance stores and onCreate reads param1; it is an instance property,
     * reached inside newInstance through the apply receiver.
     */
    private val ARG_PARAM1 = "param1"
    private var popupShare: PopupShare2? = null
    private var PopupSendClose: PopupSendClose? = null
    private var PopupMusicSound: PopupMusicSound? = null
    private var popupMusicDetail: PopupMusicDetail? = null
    private var param1 = 0
    /**
     * Null until a row's mode icon is tapped; the detail, share and sound popup actions all build
     * their ids and keys from it.
     */
    private var musicData: Music? = null
    var refreshRadio: SmartRefreshLayout? = null
    var rvRadioStation: RecyclerView? = null
    private var radioAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * Backing list for radioAdapter; binding reads it by position, so every change here is
     * followed by notifyDataSetChanged.
     */
    private val radioList: ArrayList<Music> = arrayListOf()

    override fun layoutID(): Int {
        return R.layout.fragment_history_radio_station
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment HistoryLikeFragment.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
                HistoryLikeFragment().apply {
                    arguments = Bundle().apply {
                        putInt(ARG_PARAM1, param1)
                    }
                }
    }

    /**
     * param1 stays 0 when the fragment was created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }

    override fun initView(view: View) {
        refreshRadio = view?.findViewById(R.id.refreshRadio)
        rvRadioStation = view?.findViewById(R.id.rvRadioStation)
        rvRadioStation?.layoutManager = LinearLayoutManager(activity)
        radioAdapter = BaseRecyclerAdapter(radioList, R.layout.view_history_radio_station_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val rll_item1: RelativeLayout = viewHolder.getCurrentView(R.id.rll_item1)
                val iv_logo = viewHolder.getCurrentView<RoundedImageView>(R.id.iv_logo)
                val tvRadioName = viewHolder.getCurrentView<TextView>(R.id.tvRadioName)
                val tvAuthor = viewHolder.getCurrentView<TextView>(R.id.tvAuthor)
                val iv_mode = viewHolder.getCurrentView<ImageView>(R.id.iv_mode)
                // The logo view is hidden even though the image is still loaded into it below.
                iv_mode.visibility = View.VISIBLE
                iv_logo.visibility = View.GONE
                ImageLoader.showImage(requireActivity(), radioList[position].img, iv_logo)
                // Chinese mode falls back from nameZw to name to an empty string, e.g. nameZw null
                // and name "Song" shows "Song"; the singer falls back from singerNameZw to
                // singerName.
                if(AppUtils.isZw()){
                    var des = radioList[position].nameZw
                    if(des == null){
                        des = radioList[position].name
                        if(des == null){
                            des = ""
                        }
                    }
                    tvRadioName.setText(des);
                    tvAuthor.setText(radioList[position].singerNameZw?:radioList[position].singerName);
                }else if(AppUtils.isEn()){
                    // TextUtils.isEmpty treats null and "" alike, so either falls back to name.
                    tvRadioName.setText(if(!TextUtils.isEmpty(radioList[position].nameEn))radioList[position].nameEn else radioList[position].name);
                    tvAuthor.setText(radioList[position].singerName);
                }else{
                    tvRadioName.setText(radioList[position].name);
                    tvAuthor.setText(radioList[position].singerName);
                }
                rll_item1.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        // Only a callback result of exactly "1" queues the song and opens the
                        // detail screen; any other result does nothing here.
                        PlayObjUtils.getPlay(radioList[position], "0", object : OnCallback<String> {
                            override fun callback(t: String?) {
                                if (t == "1") {
                                    PlayQueueLoader.addQueue(radioList[position])
                                    val bundle = Bundle()
                                    bundle.putString("id", radioList[position].id.toString())
                                    // The detail screen is always opened at position 0 with the
                                    // song id passed as a string.
                                    bundle.putInt("position", 0)
                                    startActivity(MusicDetailActivity::class.java, bundle)
                                }
                            }
                        })
                    }
                })
                iv_mode.setOnClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        // Recorded before toggling so the later share, add-to-sheet and sound
                        // actions refer to this row.
                        musicData = radioList[position]
                        if (popupMusicDetail != null) {
                            // A second tap while the popup is open closes it instead of refreshing
                            // its content.
                            if (popupMusicDetail!!.isShowing) {
                                popupMusicDetail!!.dismiss()
                            } else {
                                popupMusicDetail!!.updateInfo(radioList[position])
                                popupMusicDetail!!.showPopupWindow()
                            }
                        }
                    }
                })
            }
        })
        // context!! throws if the fragment has no context when initView runs.
        popupShare = PopupShare2(context!!)
        popupShare?.update(1)
        PopupSendClose = PopupSendClose(context!!)
        PopupMusicSound = PopupMusicSound(context!!)
        popupMusicDetail = PopupMusicDetail(context!!)
        popupMusicDetail?.update(6)
        popupMusicDetail?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                // Codes 1, 2, 4 and 5 are handled; any other code, including null, does nothing.
                when (t) {
                    1 -> {
                        // The detail popup is closed before the share popup opens, so the two are
                        // not shown together.
                        if (popupMusicDetail != null) {
                            popupMusicDetail?.dismiss()
                        }
                        if (popupShare != null) {
                            if (popupShare!!.isShowing) {
                                popupShare!!.dismiss()
                            } else {
                                popupShare!!.updateData("0", musicData)
                                popupShare!!.showPopupWindow()
                            }
                        }
                    }
                    2 -> {
                        if (popupMusicDetail != null) {
                            popupMusicDetail?.dismiss()
                        }
                        val bundle = Bundle()
                        bundle.putString("id", musicData?.id.toString())
                        startActivity(SongSheetAddActivity::class.java, bundle)
                    }
                    4 -> {
                        if (PopupSendClose != null) {
                            if (PopupSendClose!!.isShowing) {
                                PopupSendClose!!.dismiss()
                            } else {
                                PopupSendClose!!.showPopupWindow()
                            }
                        }
                    }
                    5 -> {
                        if (PopupMusicSound != null) {
                            if (PopupMusicSound!!.isShowing) {
                                PopupMusicSound!!.dismiss()
                            } else {
                                // The sound setting is stored per song under "musicsound" plus the
                                // id, e.g. id 42 reads "musicsound42"; an empty value opens the
                                // popup at 0.
                                val str = SPUtils.getString("musicsound" + musicData?.id)
                                PopupMusicSound!!.updateData(if (str.isNotEmpty()) str.toInt() else 0)
                                PopupMusicSound!!.showPopupWindow()
                            }
                        }
                    }
                }
            }
        }
        PopupMusicSound?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                PopupMusicSound?.dismiss()
                // The chosen value is saved under the same per-song key read by code 5, then the
                // detail screen opens.
                SPUtils.saveString("musicsound" + musicData?.id, "" + t)
                val bundle = Bundle()
                bundle.putInt("position", 0)
                bundle.putString("id", musicData?.id.toString())
                startActivity(MusicDetailActivity::class.java, bundle)
            }
        }
        // Runs while musicData is still null, so the key read here is "musicsoundnull"; an empty
        // value becomes "0".
        var des = SPUtils.getString("musicsound" + musicData?.id)
        if (des.isEmpty()) {
            des = "0"
        }
        PopupMusicSound?.updateData(des.toInt())
        // Every share item leads to the same publish screen; the clicked code t is not used.
        popupShare?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(t: Int?) {
                popupShare?.dismiss()
                val bundle = Bundle()
                bundle.putInt("type", 0)
                bundle.putString("musicid", musicData?.id.toString())
                bundle.putString("name", musicData?.name)
                startActivity(PublishDynamicActivity::class.java, bundle)
            }
        }
        // The adapter is attached only after the popups exist, since row clicks use them.
        rvRadioStation?.adapter = radioAdapter
    }

    override fun initData() {
        // Pull-to-refresh reloads from page 1 and replaces the list; load-more appends the next
        // page.
        refreshRadio?.setOnRefreshListener { //下拉刷新
            getCollectRadioList(false)
        }
        refreshRadio?.setOnLoadMoreListener { //上拉加载更多
            getCollectRadioList(true)
        }
        getCollectRadioList(false)
    }

    /**
     * Only the rows are cleared; pageNum and the load-more state are left as they were.
     */
    fun clearAllData() {
        radioList.clear()
        radioAdapter?.notifyDataSetChanged()
    }

    /**
     * Shared by both loaders; each sets it to 1 on refresh and increments it on load-more.
     */
    private var pageNum = 1
    private fun getCollectRadioList(isLoad: Boolean) {
        // The page is advanced before the request, and both failure paths below step it back so a
        // retry asks for the same page.
        if (isLoad) pageNum++ else pageNum = 1
        HttpRequest.send(HttpManager.request().getmylikesheet("", pageNum.toString(), PageBean.defSize.toString() + ""),
                object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                        // The refresh or load indicator is stopped before checking success, so it
                        // ends whether or not the server accepted the call.
                        finishRefresh(refreshRadio)
                        if (t.isSuccess) {
                            // On refresh the old rows are cleared only after a successful reply,
                            // so a failed refresh keeps the current list.
                            if (!isLoad) {
                                radioList.clear()
                            }
                            t.data?.list?.let { radioList.addAll(it) }
                            radioAdapter?.notifyDataSetChanged()
                            // Paging ends when the local count reaches the server total; with 25
                            // items and 20 per page, page 1 leaves load-more on and page 2 (5
                            // items) turns it off. If data is null the comparison is false and
                            // load-more stays on.
                            val finish = radioList.size == t.data?.total
                            if (finish) {
                                refreshRadio?.setEnableLoadMore(false)
                            } else {
                                refreshRadio?.setEnableLoadMore(true)
                            }
                        } else {
                            // Rolls back the increment from a failed load-more; a failed refresh
                            // keeps page 1.
                            if (isLoad) pageNum--
                            ToastUtils.showShort(t.msg)
                        }

                    }

                    override fun onFailed(t: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refreshRadio)
                        ToastUtils.showShort(t)
                    }
                })
    }
    /**
     * Rebuilds rows from the local recently-played table instead of the server, then refreshes the
     * adapter.
     */
    private fun getDBRecentlyList(isLoad: Boolean) {
        if (isLoad) pageNum++ else pageNum = 1
        if (!isLoad) radioList.clear()

        // The offset is the current row count, taken after a refresh has cleared the list; e.g.
        // with 10 rows shown, load-more queries from offset 10, and pageNum is not used by the
        // query.
        val beanList = DBRecentlyUtils.queryAll(radioList.size.toLong(), "4")
        for (bean in beanList) {
            var music = Music()
            // A missing musicId becomes id 0.
            music.id = bean.musicId?.toLong() ?: 0
            music.name = bean.name
            music.nameZw = bean.nameZw
            music.nameEn = bean.nameEn
            music.singerNameZw = bean.singerNameZw
            music.singerName = bean.singerName
            music.singerHeadImg = bean.singerHeadImg
            music.albumName = bean.albumName
            music.priceType = bean.priceType
            music.singerId = bean.singerId
            music.commentNum = bean.commentNum
            music.img = bean.img
            music.publishTime = bean.publishTime
            music.time = bean.time
            music.playNum = bean.playNum
            music.des = bean.des
            music.desZw = bean.desZw
            // createTime carries the formatted recently-played time rather than the song's own
            // creation time.
            music.createTime = DateUtils.toYMDHMD(bean.recentlyTime)
            // A failed conversion is caught and leaves price at the Music default.
            try {
                music.price = bean.file?.toDouble()
            } catch (e: Exception) {
            }
            radioList.add(music)
        }
        // Unlike the server loader, this path does not change whether load-more is enabled.
        radioAdapter?.notifyDataSetChanged()
        finishRefresh(refreshRadio)
    }
}
