/*
 * Shows a pull-to-refresh, paged list of orders fetched with getOrderVipList, where tapping an
 * order opens BuyInfoActivity for it. initView must run before initData, because initData's first
 * request fills contentList, which the adapter already wraps. Each request either restarts at page
 * 1 and replaces the list, or asks for the next page and appends to it. pageNum is shared by
 * refresh and load-more, and it is rolled back when a load-more fails.
 */
package com.valravex.music.fragment.personal

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.R
import com.valravex.music.activity.personal.BuyInfoActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.OrderBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.fragment.BaseFragment
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import kotlinx.android.synthetic.main.fragment_coating_layout.*

class CoatingOrderFragment : BaseFragment() {

    private var param1: String? = null
    val ARG_PARAM1 = "param1"
    var contentAdapter: BaseRecyclerAdapter<OrderBean>? = null
    // The adapter holds this same list, so the request callbacks change it in place and then
    // notify the adapter.
    var contentList = ArrayList<OrderBean>()
    // Page numbers start at 1, and a refresh resets the value to 1.
    private var pageNum = 1

    override fun initData() {
        refreshVip.setOnRefreshListener {
            orderVipList(false)
        }
        refreshVip.setOnLoadMoreListener {
            orderVipList(true)
        }
        // The first load is a refresh, so it always asks for page 1.
        orderVipList(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun layoutID(): Int {
        return R.layout.fragment_coating_layout
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            CoatingOrderFragment().apply {
                // ARG_PARAM1 is an instance property, so inside apply it is read from the new
                // fragment. The key written here is therefore the same one onCreate reads.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }

    override fun initView() {
        contentAdapter = BaseRecyclerAdapter(contentList, R.layout.coating_order_item_layout, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                var itemLine = viewHolder.getCurrentView<View>(R.id.itemLine)
                var tvOrderName = viewHolder.getCurrentView<TextView>(R.id.tvOrderName)
                var tvCreateTime = viewHolder.getCurrentView<TextView>(R.id.tvCreateTime)
                var tvPrice = viewHolder.getCurrentView<TextView>(R.id.tvPrice)
                // Every row except the last shows a divider line. For example, with 3 orders, rows
                // 0 and 1 show it and row 2 hides it.
                if (position < contentList.size - 1) {
                    itemLine?.visibility = View.VISIBLE
                } else {
                    itemLine?.visibility = View.GONE
                }
                // The title is one of two fixed strings, and AppUtils.isZw() picks which one.
                if (AppUtils.isZw()) {
                    tvOrderName?.setText("ཚོགས་མི་ཉོས་བ།")
                } else {
                    tvOrderName?.setText("购买会员")
                }
                tvCreateTime?.setText(AppUtils.splitTime(contentList.get(position).createTime))
                var price = contentList.get(position).price
                // The price gets two decimals after the currency sign, so 9.5 becomes "¥9.50".
                var priceStr = "¥${String.format("%.2f", price)}"
                tvPrice?.setText(priceStr)
                viewHolder.setOnRootClickListener(object : IClickListener {
                    override fun onClickView(view: View?) {
                        var bundle = Bundle()
                        // The clicked order is passed as a Serializable under the key "order" for
                        // BuyInfoActivity to read.
                        bundle.putSerializable("order", contentList.get(position))
                        startActivity(BuyInfoActivity::class.java, bundle)
                    }

                })
            }
        })
        rvContent.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        rvContent.adapter = contentAdapter
    }

    // Load-more first moves pageNum forward and then requests that page. Refresh resets pageNum to
    // 1 and later clears the list, so it never mixes old and new rows.
    private fun orderVipList(isLoad:Boolean) {
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        HttpRequest.send(HttpManager.request().getOrderVipList(pageNum.toString(), PageBean.defSize.toString()), object :
            BaseObservableSubscriber<ResultBean<BaseBean<List<OrderBean>>>>() {
            override fun onSuccess(t: ResultBean<BaseBean<List<OrderBean>>>) {
                // If the fragment is no longer attached, the callback stops before it touches any
                // views or data.
                if (activity == null) {
                    return
                }
                finishRefresh(refreshVip)
                if (t.isSuccess) {
                    if (!isLoad) {
                        // The list is cleared only on refresh and only after the request succeeds,
                        // so a failed refresh leaves the old rows visible.
                        contentList.clear()
                    }
                    t.data?.list?.let { contentList.addAll(it) }
                    contentAdapter?.notifyDataSetChanged()
                    // Stop paging once every order has been loaded
                    var isComplete = (t.data?.total ?: -1) == contentList.size
                    // A missing total becomes -1, which can never equal the list size, so
                    // load-more stays on. With total 25, the list reaches 25 on the last page and
                    // load-more turns off.
                    if (isComplete) {
                        refreshVip.setEnableLoadMore(false)
                    } else {
                        refreshVip.setEnableLoadMore(true)
                    }
                } else {
                    // Moving the page back means the next load-more asks for the same page again
                    // rather than skipping it.
                    if (isLoad) pageNum--
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(t: String?) {
                // This also happens on network failure, and here the refresh or load spinner is
                // still stopped.
                if (isLoad) pageNum--
                finishRefresh(refreshVip)
                ToastUtils.showShort(t)
            }

        })
    }
}
