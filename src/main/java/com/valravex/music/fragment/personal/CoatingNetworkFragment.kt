/*
 * Shows the user's paged list of on-demand radio stations, each with cover image, name and
 * description, and opens the station detail screen on tap. initView binds an adapter over
 * contentList. initData hooks pull-to-refresh and load-more to orderRadioList and starts the first
 * request. orderRadioList moves pageNum forward or back to page 1, then merges the response into
 * contentList: it replaces the items on refresh and appends them on load-more. It decides from the
 * server total whether more pages may be requested.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.detail.RadioStationDetailActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.Music
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import android.view.View
import kotlinx.android.synthetic.main.fragment_coating_layout.*

class CoatingNetworkFragment : BaseFragment() {
    // Filled from the arguments in onCreate; nothing else in this class reads it.
    private var param1: String? = null

    // An instance property, so newInstance reads it off the new fragment inside apply; onCreate
    // uses the same key to read the value back.
    val ARG_PARAM1 = "param1"

    // 电台数据集合
    var contentList: ArrayList<Music> = ArrayList()
    // 电台适配器
    var contentAdapter: BaseRecyclerAdapter<Music>? = null
    // 当前页码
    private var pageNum = 1

    override fun initView() {
        // Rows are bound straight from contentList by index, so the list must match what the
        // adapter was last told about.
        contentAdapter = BaseRecyclerAdapter<Music>(contentList, R.layout.coating_not_item_layout, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val ivRadio = viewHolder.getCurrentView(R.id.ivRadio) as RoundedImageView
                val tvRadioName = viewHolder.getCurrentView(R.id.tvRadioName) as TextView
                val tvSing = viewHolder.getCurrentView(R.id.tvSing) as TextView
                // The image is loaded with requireActivity(), which throws if a row binds while
                // the fragment is detached.
                ImageLoader.showImage(requireActivity(), contentList[position].img, ivRadio)

                // In the isZw branch, a null nameZw or desZw falls back to the plain name or des,
                // so a station without translated text still shows something.
                if (AppUtils.isZw()) {
                    tvRadioName.text = contentList[position].nameZw ?: contentList[position].name
                    tvSing.text = contentList[position].desZw ?: contentList[position].des
                } else {
                    tvRadioName.text = contentList[position].name
                    tvSing.text = contentList[position].des
                }

                // Set on the whole row at every bind, so a recycled view always opens the station
                // at its present position.
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(v: View?) {
                        val bundle = Bundle()
                        bundle.putString("id", contentList[position].radioId)
                        startActivity(RadioStationDetailActivity::class.java, bundle)
                    }
                })
            }
        })
        rvContent.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = contentAdapter
    }

    // 获取点播电台列表
    private fun orderRadioList(isLoad: Boolean) {
        // Load-more bumps pageNum before sending, and the error paths step it back, so a failed
        // page 3 leaves pageNum at 2 and the next attempt asks for page 3 again.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getOrderRadioList(pageNum.toString(), PageBean.defSize.toString()), object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<Music>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<MutableList<Music>>>) {
                // Late responses for a detached fragment are ignored without touching the list.
                if (activity == null) {
                    return
                }

                finishRefresh(refreshVip)

                t.apply {
                    if (this.isSuccess) {
                        // The list is cleared only after a successful refresh, so a failed refresh
                        // leaves earlier stations visible.
                        if (!isLoad) {
                            contentList.clear()
                        }

                        this.data?.list?.let {
                            contentList.addAll(it)
                        }

                        contentAdapter?.notifyDataSetChanged()

                        // When the list size reaches the server total, load-more is turned off.
                        // For example, total 12 at 10 per page ends after page 2 with 12 items. A
                        // missing total compares unequal, so load-more stays enabled.
                        if (this.data?.total == contentList.size) {
                            refreshVip.setEnableLoadMore(false)
                        } else {
                            refreshVip.setEnableLoadMore(true)
                        }
                    } else {
                        // A refresh that fails keeps pageNum at 1, so only a load-more is rolled
                        // back.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(this.msg)
                    }
                }
            }

            override fun onFailed(t: String?) {
                if (isLoad) pageNum--
                finishRefresh(refreshVip)
                ToastUtils.showShort(t)
            }
        })
    }

    // 数据初始化
    override fun initData() {
        // Refresh and load-more share orderRadioList; isLoad decides whether the page number
        // resets and whether old items are kept.
        refreshVip.setOnRefreshListener {
            orderRadioList(false)
        }

        refreshVip.setOnLoadMoreListener {
            orderRadioList(true)
        }

        // The first load counts as a refresh and fetches page 1.
        orderRadioList(false)
    }

    override fun layoutID(): Int {
        return R.layout.fragment_coating_layout
    }

    // 初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment CoatingNetworkFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) = CoatingNetworkFragment().apply {
            // The factory puts param1 into the arguments bundle so it survives recreation and
            // reaches onCreate.
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
            }
        }
    }
}
