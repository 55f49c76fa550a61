/*
 * Shows a paged list of income bill records, filtered by price type, record type and a date range.
 * Each filter choice only writes into paramMap. getIncomeBillList adds pageNum and pageSize to
 * that map and sends the whole map, so filters apply only after Search or a refresh. The first
 * load, pull-to-refresh and Search start again at page 1, while load-more moves to the next page.
 * The response either replaces or extends billList, which the row binder reads by position.
 */
package com.valravex.music.activity.musician

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.valravex.music.R
import com.valravex.music.activity.AgreementActivity
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.BaseBean
import com.valravex.music.bean.BillBean
import com.valravex.music.bean.PageBean
import com.valravex.music.bean.ResultBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.picker.PickerUtils
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.SelectUtils
import kotlinx.android.synthetic.main.activity_bill.*
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

class BillActivity : BaseActivity(), IClickListener {

    private var billAdapter: BaseRecyclerAdapter<BillBean>? = null
    /**
     * Each date is kept as a Calendar after it is picked so that it can be handed to the opposite
     * picker.
     */
    private var endDate: Calendar? = null //结束时间
    private var startDate: Calendar? = null //开始时间
    private val billList = ArrayList<BillBean>()
    /**
     * This map is shared by every request and keeps its filter keys across pages, so a load-more
     * page uses the same filters as page 1.
     */
    private val paramMap = HashMap<String, String>() //参数
    private var pageNum = 1

    override fun layoutID(): Int = R.layout.activity_bill

    override fun initView() {
        MyBarUtils.setTitle(this, true, titleView)
        rvList.layoutManager = LinearLayoutManager(this)
        billAdapter = BaseRecyclerAdapter(
            billList,
            R.layout.view_bill_list,
            object : OnBindViewListener {
                override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                    val imgPrice = viewHolder.getCurrentView(R.id.imgPrice) as ImageView
                    val linTag = viewHolder.getCurrentView(R.id.linTag) as QMUILinearLayout
                    val tvTag = viewHolder.getCurrentView(R.id.tvTag) as TextView
                    val tvName = viewHolder.getCurrentView(R.id.tvName) as TextView
                    val tvPrice = viewHolder.getCurrentView(R.id.tvPrice) as TextView
                    val tvTime = viewHolder.getCurrentView(R.id.tvTime) as TextView
                    // The row reads straight from billList, so the list must only change on the
                    // main thread and then be followed by notifyDataSetChanged.
                    val bean = billList[position]

                    //价格类型
                    when (bean.priceType) {
                        // A priceType of 0 shows the VIP icon and 1 shows the other icon. Any
                        // other value, including a missing one, hides the image.
                        0 -> {
                            imgPrice.visibility = View.VISIBLE
                            imgPrice.setImageResource(R.mipmap.icon_vip)
                        }
                        1 -> {
                            imgPrice.visibility = View.VISIBLE
                            imgPrice.setImageResource(R.mipmap.icon_ff)
                        }
                        else -> {
                            imgPrice.visibility = View.GONE
                        }
                    }
                    //标签
                    when (bean.type) {
                        0 -> {
                            linTag.visibility = View.VISIBLE
                            tvTag.text = AppUtils.getString(R.string.tips_music)
                        }
                        1 -> {
                            linTag.visibility = View.VISIBLE
                            tvTag.text = AppUtils.getString(R.string.tips_music_record)
                        }
                        2 -> {
                            linTag.visibility = View.VISIBLE
                            tvTag.text = AppUtils.getString(R.string.comment_table4)
                        }
                        else -> { //其他
                            // The text is cleared as well as hidden so a reused row cannot keep
                            // the label from an earlier item.
                            tvTag.text = ""
                            linTag.visibility = View.GONE
                        }
                    }
                    //名称
                    tvName.text = bean.name ?: ""
                    //创建时间
                    val createTime = String.format(
                        "%s：%s",
                        AppUtils.getString(R.string.tips_create_time),
                        AppUtils.splitTime(bean.createTime ?: "")
                    )
                    tvTime.text = createTime
                    //价格
                    tvPrice.text = String.format(
                        "+%s",
                        bean.price?.setScale(2, BigDecimal.ROUND_DOWN) ?: 0
                    )
                }
            })
        //绑定数据
        rvList.adapter = billAdapter
    }

    override fun initData() {
        tvStartTime.hint = AppUtils.getString(R.string.tips_start_time)
        // The leading space and the "to" word match the text that is written in the end-date
        // selection callback, so the hint and the chosen value look alike.
        tvEndTime.hint = String.format(
            " %s %s",
            AppUtils.getString(R.string.to),
            AppUtils.getString(R.string.tips_end_time)
        )
        //刷新
        refresh.setOnRefreshListener { getIncomeBillList(false) }
        refresh.setOnLoadMoreListener { getIncomeBillList(true) }
        // The first fetch runs with whatever filters paramMap holds at that point, which on a
        // fresh screen is only the paging values.
        getIncomeBillList(false)

        //监听点击
        titleView.btnBack.setOnClickListener(this)
        titleView.btnRightText.setOnClickListener(this)
        btnPriceType.setOnClickListener(this)
        btnType.setOnClickListener(this)
        tvStartTime.setOnClickListener(this)
        tvEndTime.setOnClickListener(this)
        btnSearch.setOnClickListener(this)
    }

    //获取账单记录
    private fun getIncomeBillList(isLoad: Boolean) {

        // Load-more moves the page number forward before the request. Any other call resets it to
        // 1, and the callback then replaces the list instead of appending to it.
        if (isLoad) {
            pageNum++
        } else {
            pageNum = 1
        }
        paramMap["pageNum"] = "$pageNum"
        paramMap["pageSize"] = PageBean.defSize.toString()

        HttpRequest.send(
            HttpManager.request().getIncomeBillList(paramMap),
            object : BaseObservableSubscriber<ResultBean<BaseBean<MutableList<BillBean>>>>() {
                override fun onSuccess(t: ResultBean<BaseBean<MutableList<BillBean>>>) {
                    // The callback may arrive after the screen has begun closing, so it returns
                    // before touching any views.
                    if (isFinishing) return
                    // The refresh and load-more spinners are stopped before the branch, so they
                    // stop on server errors too.
                    finishRefresh(refresh)

                    if (t.isSuccess) {
                        // A reset (refresh or search) clears the old rows only once the new page
                        // has arrived, so the list is not blank while the request is in flight.
                        if (!isLoad) {
                            billList.clear()
                        }
                        t.data?.list?.let { billList.addAll(it) }
                        billAdapter?.notifyDataSetChanged()

                        // Load-more is turned off once the row count equals the server's total.
                        // For example, with a total of 25 and 25 rows loaded, it is disabled. If
                        // data is null, the inner expression is false, so load-more stays enabled.
                        refresh.setEnableLoadMore((t.data?.let {
                            billList.size == it.total
                        } ?: false).not())
                    } else {
                        // The page number is rolled back so the next load-more asks for the same
                        // page again instead of skipping it.
                        if (isLoad) pageNum--
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    // This is the same rollback for a transport failure, and the spinner is
                    // stopped here because onSuccess is not called.
                    if (isLoad) pageNum--
                    finishRefresh(refresh)
                    ToastUtils.showShort(t)
                }

            })
    }

    override fun onClickView(view: View?) {
        when (view?.id) {
            //返回
            R.id.btnBack -> finish()
            //账单说明
            R.id.btnRightText -> {
                // The bundle values "type" 10 and key "revenueDetails" tell AgreementActivity
                // which text to show.
                val bundle = Bundle()
                bundle.putInt("type", 10)
                bundle.putString("key", "revenueDetails")
                startActivity(AgreementActivity::class.java, bundle)
            }
            //价格类型
            R.id.btnPriceType -> {
                val list = arrayListOf(
                    AppUtils.getString(R.string.tips_all),
                    "VIP",
                    AppUtils.getString(R.string.title_type_pay)
                )

                // The choice is matched by its label text. Position 1 sends priceType 0 and
                // position 2 sends 1, which are the same codes the row binder turns into icons.
                // "All" or a null result removes the key so no price filter is sent.
                SelectUtils.showSingle(
                    this@BillActivity,
                    list,
                    object : OnCallback<String> {
                        override fun callback(t: String?) {
                            tvPriceType.text = t ?: ""
                            when (t) {
                                list[1] -> paramMap["priceType"] = "0"
                                list[2] -> paramMap["priceType"] = "1"
                                else -> {
                                    paramMap.remove("priceType")
                                }
                            }
                        }
                    }
                )
            }
            //类型
            R.id.btnType -> {
                // Positions 1, 2 and 3 send type codes 0, 1 and 2, and "All" removes the key. The
                // labels here are taken from different string resources than the tag texts the
                // binder shows for the same codes.
                val list = arrayListOf(
                    AppUtils.getString(R.string.tips_all),
                    AppUtils.getString(R.string.tips_music),
                    AppUtils.getString(R.string.coating_table4),
                    AppUtils.getString(R.string.coating_table3)
                )

                SelectUtils.showSingle(
                    this@BillActivity,
                    list,
                    object : OnCallback<String> {
                        override fun callback(t: String?) {
                            tvType.text = t ?: ""
                            when (t) {
                                list[1] -> paramMap["type"] = "0"
                                list[2] -> paramMap["type"] = "1"
                                list[3] -> paramMap["type"] = "2"
                                else -> paramMap.remove("type")
                            }
                        }
                    }
                )
            }
            //开始时间
            R.id.tvStartTime -> {
                // The start picker receives null in the slot where the end picker receives
                // startDate, and it receives endDate in the slot where the end picker receives
                // null, so each picker is given the other's current choice.
                PickerUtils.getInstance(this)
                    .showTimePickerView(
                        AppUtils.getString(R.string.tips_start_time),
                        null,
                        endDate,
                        object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date?, v: View?) {
                                startDate = Calendar.getInstance()
                                // A null date sets the Calendar to time 0 instead of leaving
                                // startDate unset.
                                startDate?.timeInMillis = date?.time ?: 0
                                tvStartTime.text = DateUtils.toYMD(date?.time)
                                // The same year-month-day string is shown and sent, so the label
                                // always matches the filter that the next request uses.
                                paramMap["startDate"] = DateUtils.toYMD(date?.time)
                            }
                        })
            }
            //结束时间
            R.id.tvEndTime -> {
                PickerUtils.getInstance(this)
                    .showTimePickerView(
                        AppUtils.getString(R.string.tips_end_time),
                        startDate,
                        null,
                        object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date?, v: View?) {
                                endDate = Calendar.getInstance()
                                endDate?.timeInMillis = date?.time ?: 0
                                // The end label reuses the " to" prefix from the hint set in
                                // initData, so only the date part changes after a pick.
                                tvEndTime.text = String.format(
                                    " %s %s",
                                    AppUtils.getString(R.string.to),
                                    DateUtils.toYMD(date?.time)
                                )
                                paramMap["endDate"] = DateUtils.toYMD(date?.time)
                            }
                        })
            }
            //搜索
            R.id.btnSearch -> getIncomeBillList(false)
        }
    }

}
