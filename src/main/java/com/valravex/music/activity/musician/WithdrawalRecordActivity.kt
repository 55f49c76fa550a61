/*
 * Shows the user's withdrawal records as a list that can be refreshed by pulling down and extended
 * by pulling up. initView binds each BillBean row to the adapter, and initData wires up the
 * refresh layout and requests the first page. getWithdrawalList sends the page number and page
 * size, then either replaces or extends billList, which the adapter reads directly, and ends the
 * refresh animation. pageNum, paramMap and billList are shared across requests, so a failed
 * load-more steps pageNum back and the next attempt asks for the same page.
 */
package com.valravex.music.activity.musician

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.BillBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.dialog.DialogManager
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_withdrawal_record.*
import java.math.BigDecimal

class WithdrawalRecordActivity : BaseActivity() {

    /**
     * Page last requested; reset to 1 on refresh and rolled back by one when a load-more fails.
     */
    private var pageNum = 1
    /**
     * Reused for every request; each call overwrites both keys before sending.
     */
    private val paramMap = HashMap<String, String>()
    /**
     * The adapter is given this same list instance, so it is cleared and filled in place rather
     * than reassigned.
     */
    private var billList = ArrayList<BillBean>()
    private var billAdapter: BaseRecyclerAdapter<BillBean>? = null

    override fun layoutID(): Int {
        return R.layout.activity_withdrawal_record
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)

        rvList.layoutManager = LinearLayoutManager(this)
        billAdapter = BaseRecyclerAdapter(billList, R.layout.view_bill_list, object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val clContent = viewHolder.getCurrentView<ConstraintLayout>(R.id.clContent)
                val imgPrice = viewHolder.getCurrentView<ImageView>(R.id.imgPrice)
                val linTag = viewHolder.getCurrentView<LinearLayout>(R.id.linTag)
                val tvPrice = viewHolder.getCurrentView<TextView>(R.id.tvPrice)
                val tvTime = viewHolder.getCurrentView<TextView>(R.id.tvTime)
                val tvBillType = viewHolder.getCurrentView<TextView>(R.id.tvBillType)
                imgPrice.visibility = View.GONE
                linTag.visibility = View.GONE
                val itemData = billList[position]
                // The price is cut, not rounded, to two decimals, so 12.349 shows as 12.34; a null
                // price shows 0.
                tvPrice.text = String.format("%s：%s", AppUtils.getString(R.string.tips_withdrawal_price), itemData.price?.setScale(2, BigDecimal.ROUND_DOWN)
                        ?: 0)
                tvTime.text = itemData.createTime ?: ""
                // Audit state codes "0", "1" and "2" map to the pending, success and fail labels;
                // any other value leaves the label empty.
                when (itemData.auditState) {
                    "0" -> {
                        tvBillType.text = AppUtils.getString(R.string.tips_audit)
                        tvBillType.setTextColor(Color.parseColor("#000000"))
                    }
                    "1" -> {
                        tvBillType.text = AppUtils.getString(R.string.tips_withdrawal_success)
                        tvBillType.setTextColor(Color.parseColor("#2CB492"))
                    }
                    "2" -> {
                        tvBillType.text = AppUtils.getString(R.string.tips_withdrawal_fail)
                        tvBillType.setTextColor(Color.parseColor("#FEAF69"))
                    }
                    else -> {
                        tvBillType.text = ""
                    }
                }
                // The bill is read from the list at tap time, using the position captured when the
                // row was bound.
                clContent.setOnClickListener {
                    DialogManager.showWithdrawalResult(this@WithdrawalRecordActivity, billList[position])
                }
            }

        })
        rvList.adapter = billAdapter
    }

    override fun initData() {
        // Pulling down reloads from page 1, and pulling up requests the page after the current
        // one.
        refresh.setOnRefreshListener { getWithdrawalList(false) }
        refresh.setOnLoadMoreListener { getWithdrawalList(true) }
        getWithdrawalList(false)
        titleView.btnBack.setOnClickListener { finish() }
    }

    private fun getWithdrawalList(isLoad: Boolean) {
        // A load-more advances to the next page, for example from 1 to 2; a refresh always
        // restarts at page 1.
        pageNum = if (isLoad) {
            pageNum++
            pageNum
        } else 1
        paramMap["pageNum"] = "$pageNum"
        paramMap["pageSize"] = PageBean.defSize.toString()
        HttpRequest.send(
                HttpManager.request().getWithdrawalList(paramMap),
                object : BaseObservableSubscriber<ResultBean<BaseBean<List<BillBean>>>>() {
                    override fun onSuccess(t: ResultBean<BaseBean<List<BillBean>>>) {
                        // Skips all view updates once the activity is closing.
                        if (isFinishing) {
                            return
                        }
                        finishRefresh(refresh)
                        if (t.isSuccess) {
                            // A refresh replaces the list's contents, while a load-more appends to
                            // them.
                            if (!isLoad) {
                                billList.clear()
                            }
                            t.data?.list?.let { billList.addAll(it) }
                            billAdapter?.notifyDataSetChanged()
                            // Load-more stays enabled until the list size equals the server's
                            // total, so 25 loaded out of 25 turns it off.
                            refresh.setEnableLoadMore(billList.size != t.data?.total)
                        } else {
                            // Undoes the page advance so the next load-more asks for the same page
                            // again.
                            if (isLoad) pageNum--
                            ToastUtils.showShort(t.msg)
                        }
                    }

                    override fun onFailed(t: String?) {
                        if (isLoad) pageNum--
                        finishRefresh(refresh)
                        ToastUtils.showShort(t)
                    }

                }
        )
    }
}
