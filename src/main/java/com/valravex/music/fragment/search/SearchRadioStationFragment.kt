/*
 * Shows a paged list of radio stations in one of two modes chosen by the int argument: 1 takes a
 * search word from SearchDataActivity and fetches with getRadioList, 2 takes a category id from
 * CateDetailActivity and fetches with getCategoryRadioList. Both fetchers share pageNum, content
 * and radioStationList, and the adapter built in initView reads that same list, so every fetch
 * changes what is drawn. The pull-to-refresh layout starts page 1 again on refresh and asks for
 * the next page on load-more. An EventBus event of type 30 also starts a new search; the fragment
 * registers in initView and unregisters in onDetach.
 */
package com.valravex.music.fragment.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.SearchDataActivity
import com.valravex.music.activity.detail.RadioStationDetailActivity
import com.valravex.music.activity.home.CateDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.event.EventBean
import com.valravex.music.fragment.BaseFragment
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
import com.norvino.baselib.utils.ImageLoader
import kotlinx.android.synthetic.main.fragment_search_radio_station.*
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 电台
 */
class SearchRadioStationFragment : BaseFragment() {

    /**
     * Mode flag from the arguments: 1 means search, 2 means category; any other value loads
     * nothing.
     */
    private var param1: Int = 0
    private var radioStationAdapter: BaseRecyclerAdapter<Music>? = null
    /**
     * Backing list shared with the adapter; fetches clear or append to it and then notify the
     * adapter.
     */
    private val radioStationList = ArrayList<Music>()

    // the fragment initialization parameter
    private val ARG_PARAM1 = "param1"

    /**
     * ARG_PARAM1 is an instance property, so inside apply it is read from the new fragment, which
     * is the apply receiver.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: Int) =
            SearchRadioStationFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }

    /**
     * Next page to ask for, starting at 1; both fetchers change it.
     */
    private var pageNum = 1
    /**
     * Search word in mode 1 or category id in mode 2, sent with every request.
     */
    var content = ""
    /**
     * Reused across requests; each call overwrites the same three keys.
     */
    private var paramMap = HashMap<String, String?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }


    override fun initView() {
        // The isRegistered check keeps a second initView call from registering twice, which
        // EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        rvRadioStation.layoutManager = LinearLayoutManager(activity)
        // A host activity of the wrong type for the mode throws a ClassCastException in mode 1; in
        // mode 2 the cast yields null and content becomes empty.
        if (param1 == 1) {
            content = (activity as SearchDataActivity).getSearchContent()
        } else if (param1 == 2) {
            content = (activity as CateDetailActivity?)?.id ?: ""
        }
        radioStationAdapter = BaseRecyclerAdapter(
            radioStationList,
            R.layout.view_search_radio_station_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {

                    var itemLayout = viewHolder.getCurrentView(R.id.layoutContent) as RelativeLayout
                    val imgCover = viewHolder.getCurrentView(R.id.imgCover) as RoundedImageView
                    val tvPlayNum = viewHolder.getCurrentView(R.id.tvPlayNum) as TextView
                    val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                    val tvDes = viewHolder.getCurrentView(R.id.tvDes) as TextView
                    tvPlayNum.text = String.format(resources.getString(R.string.tips_play_num_2), AppUtils.formatPlayNum(radioStationList[position].playNum))
                    // For isZw, nameZw and desZw are used whenever they are non-null, even if
                    // empty; for isEn, nameEn is used only if non-empty, and the description
                    // always comes from des.
                    if (AppUtils.isZw()) {
                        tvName.text = if (radioStationList[position].nameZw != null) radioStationList[position].nameZw?:"" else radioStationList[position].name
                        tvDes.text = if (radioStationList[position].desZw != null) radioStationList[position].desZw?:"" else radioStationList[position].des
                    } else if (AppUtils.isEn()) {
                        tvName.text = if (!TextUtils.isEmpty(radioStationList[position].nameEn)) radioStationList[position].nameEn else radioStationList[position].name
                        tvDes.text = radioStationList[position].des
                    } else {
                        tvName.text = radioStationList[position].name
                        tvDes.text = radioStationList[position].des
                    }
                    ImageLoader.showImage(requireActivity(),radioStationList[position].img,imgCover)
                    // The position is captured when the row is bound, and the list entry at that
                    // index is read only when the row is tapped.
                    itemLayout.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            val bundle = Bundle()
                            // The detail screen gets the station id as a string under the key
                            // "id".
                            bundle.putString("id",radioStationList[position].id.toString())
                            startActivity(RadioStationDetailActivity::class.java, bundle)
                        }
                    })
                }
            })
        rvRadioStation.adapter = radioStationAdapter
    }

    override fun initData() {
        if (param1 == 1) {
            getRadioList(false)
        } else if (param1 == 2) {
            getCategoryRadioList(false)
        }
        // Refresh passes false, so the list is cleared and page 1 is fetched again.
        refreshRadio.setOnRefreshListener {
            //刷新
            if (param1 == 1) {
                getRadioList(false)
            } else if (param1 == 2) {
                getCategoryRadioList(false)
            }
        }
        // Load-more passes true, which moves pageNum forward before the request is sent.
        refreshRadio.setOnLoadMoreListener {
            //加载更多
            if (param1 == 1) {
                getRadioList(true)
            } else if (param1 == 2) {
                getCategoryRadioList(true)
            }
        }
    }

    /**
     * A null word is ignored; otherwise the search is run again from page 1, whatever the mode.
     */
    fun reload(c: String?) {
        if (c == null) {
            return
        }
        content = c
        getRadioList(false)
    }

    private fun getRadioList(isLoad: Boolean) {
        // With pageNum 2, load-more asks for page 3, while refresh goes back to 1.
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        paramMap.put("searchWord", content)
        paramMap.put("pageNum", pageNum.toString()+"")
        paramMap.put("pageSize", PageBean.defSize.toString() + "")
        HttpRequest.send(HttpManager.request().getHomeRadioList(paramMap), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // Returns early when the fragment is no longer attached, before it touches the
                // refresh layout or the list.
                if (getActivity() == null) {
                    return
                }
                finishRefresh(refreshRadio)
                if (t.isSuccess) {
                    // A refresh swaps the list contents; a load-more adds the new page after the
                    // rows already shown.
                    if (!isLoad) {
                        radioStationList.clear()
                    }
                    radioStationList.addAll(t.data?.list?: ArrayList<Music>())
                    radioStationAdapter?.notifyDataSetChanged()
                    // Load-more ends once the list size equals total; for example, with a total of
                    // 25, pages of 10, 10 and 5 reach 25. A null data field keeps load-more
                    // enabled.
                    val isLoadOver = t.data != null && radioStationList.size == t.data?.total
                    if (isLoadOver) {
                        refreshRadio.setEnableLoadMore(false)//没有更多数据
                    } else {
                        refreshRadio.setEnableLoadMore(true)
                    }
                } else {
                    // Moves back the page number that was advanced, so the next load-more asks for
                    // the same page again.
                    if (isLoad) pageNum -= 1
                    ToastUtils.showShort(t.msg)
                }
            }

            // The page number is moved back before the view check, so it is corrected even after
            // the view is gone.
            override fun onFailed(t: String?) {
                if (isLoad) pageNum -= 1
                if (view == null) {
                    return
                }
                finishRefresh(refreshRadio)
                ToastUtils.showShort(t)
            }

        });
    }

    /**
     * Same paging and list handling as getRadioList, but content is passed as the category id in
     * positional arguments instead of a map.
     */
    private fun getCategoryRadioList(isLoad: Boolean) {
        if (isLoad) {
            pageNum += 1
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getCategoryRadioList(content,pageNum.toString()+"",PageBean.defSize.toString() + ""), object : BaseObservableSubscriber<ResultBean<BaseBean<List<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<Music>>>) {
                // Checks view rather than the activity, so a response that arrives after the view
                // is destroyed is dropped.
                if (view == null) {
                    return
                }
                finishRefresh(refreshRadio)
                if (t.isSuccess) {
                    if (!isLoad) {
                        radioStationList.clear()
                    }
                    radioStationList.addAll(t.data?.list?: ArrayList<Music>())
                    radioStationAdapter?.notifyDataSetChanged()
                    val isLoadOver = t.data != null && radioStationList.size == t.data?.total
                    if (isLoadOver) {
                        refreshRadio.setEnableLoadMore(false)//没有更多数据
                    } else {
                        refreshRadio.setEnableLoadMore(true)
                    }
                } else {
                    if (isLoad) pageNum -= 1
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                // Like the search path, moves the page number back only for a failed load-more.
                if (isLoad) pageNum -= 1
                finishRefresh(refreshRadio)
                ToastUtils.showShort(t)
            }

        });
    }

    override fun layoutID(): Int {
        return R.layout.fragment_search_radio_station
    }

    /**
     * Delivered on the main thread, so it can touch views and the list directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: EventBean?) {
        when (event?.type) {
            // Type 30 stores the event data as the new search word and fetches page 1 through the
            // search endpoint, even in category mode.
            30 -> {//搜索
                content = event.data.toString()
                getRadioList(false)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Pairs with the register call in initView, so this fragment stops getting events after it
        // detaches.
        EventBus.getDefault().unregister(this)
    }
}
