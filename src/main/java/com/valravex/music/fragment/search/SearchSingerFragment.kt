/*
 * Shows a paged list of singers in a pull-to-refresh layout, filled either by a keyword search
 * (mode 1) or by a category lookup (mode 2), chosen by the int argument given to newInstance.
 * initView reads the query text from the host activity and binds the adapter over singerList.
 * initData sets the fixed request params, wires refresh and load-more, and requests the first
 * page. Both loaders share the page counter on PageBean, clear the list on refresh, append on
 * load-more, and turn load-more off once the list size equals the server total. EventBus type-30
 * events and reload() re-run the keyword search with new text.
 */
package com.valravex.music.fragment.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.R
import com.valravex.music.activity.SearchDataActivity
import com.valravex.music.activity.home.CateDetailActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SingerBean
import com.valravex.music.event.EventBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Use the [SearchSingerFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SearchSingerFragment : BaseFragment() {
    /**
     * Mode read from arguments. 1 takes the search text from SearchDataActivity and uses the
     * search endpoint, 2 takes the category id from CateDetailActivity and uses the category
     * endpoint, and any other value loads nothing.
     */
    private var param1: Int = 0
    /**
     * This is an instance field, but newInstance can read it because the apply block runs with the
     * new fragment as receiver.
     */
    private val ARG_PARAM1 = "param1"
    /**
     * Query map reused across keyword-search requests. pageSize is put once in initData, while
     * pageNum and searchWord are overwritten on every getSingerList call; the category loader does
     * not read it.
     */
    private val param = HashMap<String, String>()
    private var singerAdapter: BaseRecyclerAdapter<SingerBean>? = null
    /**
     * Backing list handed to the adapter. The loaders change it in place and then notify, so it
     * must not be swapped for a new list.
     */
    val singerList = ArrayList<SingerBean>()
    /**
     * Holds the keyword text in mode 1 or the category id in mode 2, and is empty when the host
     * activity has no id.
     */
    var content = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getInt(ARG_PARAM1)
        }
    }


    override fun layoutID() = R.layout.fragment_search_singer

    override fun initView() {
        // The check is needed because initView can run again when the view is recreated, while
        // registration lasts until onDetach; registering twice would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        if (param1 == 1) {
            // This cast throws if the fragment sits in any other activity with this mode, so the
            // mode must match the host.
            val actity = requireActivity() as SearchDataActivity
            content = actity.searchContent
        } else if (param1 == 2) {
            val activity = requireActivity() as CateDetailActivity
            content = activity.id ?: ""
        }

        requireView().findViewById<RecyclerView>(R.id.rvSinger).layoutManager =
            LinearLayoutManager(requireActivity())
        singerAdapter = BaseRecyclerAdapter(
            singerList,
            R.layout.view_search_singer_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val rlSinger = viewHolder.getCurrentView<RelativeLayout>(R.id.rlSinger)
                    val ivHead = viewHolder.getCurrentView<ImageView>(R.id.ivHead)
                    val tvFans = viewHolder.getCurrentView<TextView>(R.id.tvFsNum)
                    val tvName = viewHolder.getCurrentView<TextView>(R.id.tvName)

                    // Shows the default avatar drawable for a missing or failed image.
                    ImageLoader.showImageAnim2(
                        requireActivity(),
                        singerList[position].headImg,
                        R.drawable.icon_mrtx,
                        ivHead
                    )

                    // The fan count is passed to formatPlayNum as text, and the result is inserted
                    // into the localized template.
                    val fs = resources.getString(R.string.tips_fs_number_2)
                    val sfs = String.format(
                        fs,
                        AppUtils.formatPlayNum(singerList[position].fansNum.toString())
                    )
                    tvFans.text = sfs

                    // Chinese uses nameZw only when it is non-null. English uses nameEn only when
                    // it is non-empty, so an empty string also falls back to name.
                    if (AppUtils.isZw) {
                        tvName.text = singerList[position].nameZw ?: singerList[position].name
                    } else if (AppUtils.isEn) {
                        tvName.text =
                            if (!TextUtils.isEmpty(singerList[position].nameEn)) singerList[position].nameEn else singerList[position].name
                    } else {
                        tvName.text = singerList[position].name
                    }

                    rlSinger.setOnClickListener(object : IClickListener {
                        override fun onClickView(view: View?) {
                            val bundle = Bundle()
                            // Both ids are passed as strings, under the keys "id" and "userid".
                            bundle.putString("id", singerList[position].id.toString())
                            bundle.putString("userid", singerList[position].userId.toString())
                            startActivity(SingerDetailActivity::class.java, bundle)
                        }

                    })
                }
            })
        requireView().findViewById<RecyclerView>(R.id.rvSinger).adapter = singerAdapter
    }

    override fun initData() {
        // This sort value only goes into the search map. getCateSingerList works out its own with
        // the opposite mapping: Chinese gives "1" there and "0" here.
        if (param1 == 1) {
            if (AppUtils.isZw) {//中文
                param["sort"] = "0"
            } else {
                param["sort"] = "1"
            }
        }

        // This is set only here, so reload and event-driven searches depend on initData having run
        // first.
        param["pageSize"] = PageBean.defSize.toString()

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    if (param1 == 1) {
                        getSingerList(false)
                    } else if (param1 == 2) {
                        getCateSingerList(false)
                    }
                }
            })

        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
            .setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    if (param1 == 1) {
                        getSingerList(true)
                    } else if (param1 == 2) {
                        getCateSingerList(true)
                    }
                }
            })

        // Requests the first page. A mode other than 1 or 2 leaves the list empty.
        if (param1 == 1) {
            getSingerList(false)
        } else if (param1 == 2) {
            getCateSingerList(false)
        }
    }

    /**
     * A null argument is ignored and the previous text is kept. Otherwise it always runs the
     * keyword search from page 1, whatever the mode.
     */
    fun reload(c: String?) {
        if (c == null) {
            return
        }
        content = c
        getSingerList(false)
    }

    private fun getSingerList(isLoad: Boolean) {
        // The page number lives on PageBean, not on this fragment, so anything else that writes
        // PageBean.defNum shifts this paging. Load-more advances it before the request, and
        // refresh resets it to 1.
        if (isLoad) {
            PageBean.defNum = PageBean.defNum.plus(1)
        } else {
            PageBean.defNum = 1
        }
        param["pageNum"] = PageBean.defNum.toString()
        param["searchWord"] = content
        HttpRequest.send(
            HttpManager.request().getSingerSearchList(param),
            object : BaseObservableSubscriber<ResultBean<BaseBean<List<SingerBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<List<SingerBean>>>) {

                    // The result may arrive after the fragment is detached. Without this check,
                    // requireView below could throw.
                    if (activity == null) {
                        return
                    }

                    // Stops the spinner for both success and server-side errors.
                    finishRefresh(requireView().findViewById(R.id.refresh))

                    if (t.isSuccess) {
                        // Refresh replaces the list, and load-more appends the next page.
                        if (!isLoad) {
                            singerList.clear()
                        }

                        t.data?.list?.let {
                            singerList.addAll(it)
                        }

                        singerAdapter?.notifyDataSetChanged()

                        // For example, with total 25 and pageSize 10, the list holds 25 after
                        // pages 1 to 3, so load-more is disabled. A null total never matches, so
                        // load-more stays on.
                        val isAllLoaded = t.data?.total == singerList.size
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                            .setEnableLoadMore(!isAllLoaded)

                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // Undoes the early increment, so the next load-more asks for the same page
                    // again.
                    if (isLoad) {
                        PageBean.defNum = PageBean.defNum.minus(1)
                    }
                    // The rollback happens before this check, so the page counter is corrected
                    // even when the view is gone.
                    if (view == null) {
                        return
                    }
                    finishRefresh(requireView().findViewById(R.id.refresh))
                    ToastUtils.showShort(t)
                }

            })
    }

    private fun getCateSingerList(isLoad: Boolean) {
        if (isLoad) {
            PageBean.defNum = PageBean.defNum.plus(1)
        } else {
            PageBean.defNum = 1
        }
        // The sort is worked out on each request here instead of being stored in param.
        val sort = if (AppUtils.isZw) "1" else "0"
        HttpRequest.send(
            HttpManager.request().getCategorySingerList(
                content,
                sort,
                PageBean.defNum.toString(),
                PageBean.defSize.toString()
            ),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<SingerBean>?>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<SingerBean>?>>) {

                    // Checks view rather than activity, so it also skips the work when the view is
                    // destroyed but the fragment is still attached.
                    if (view == null) {
                        return
                    }

                    finishRefresh(requireView().findViewById(R.id.refresh))

                    if (t.isSuccess) {
                        if (!isLoad) {
                            singerList.clear()
                        }

                        t.data?.list?.let {
                            singerList.addAll(it)
                        }

                        singerAdapter?.notifyDataSetChanged()

                        // Uses the same stopping rule as the search list: load-more stays enabled
                        // until the list size equals the total, including when the total is null.
                        val isAllLoaded = singerList.size == t.data?.total
                        requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
                            .setEnableLoadMore(!isAllLoaded)
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    if (isLoad) {
                        PageBean.defNum = PageBean.defNum.minus(1)
                    }
                    if (view == null) {
                        return
                    }
                    finishRefresh(requireView().findViewById(R.id.refresh))
                    ToastUtils.showShort(t)
                }

            })
    }

    /**
     * Delivered on the main thread, so it can change the list and adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventListener(event: EventBean?) {
        if (event == null) {
            return
        }
        // Only type 30 is handled and other types are ignored. Like reload, it runs the keyword
        // search from page 1 whatever the mode.
        when (event.type) {
            // search content updated
            30 -> {
                content = event.data.toString()
                getSingerList(false)
            }
        }
    }


    /**
     * Pairs with the register call in initView. After this the fragment receives no more search
     * updates.
     */
    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    companion object {

        /**
         * The mode is stored in arguments so that it survives fragment recreation, and onCreate
         * reads it back.
         */
        @JvmStatic
        fun newInstance(param1: Int) =
            SearchSingerFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, param1)
                }
            }
    }
}
