/*
 * Runs a musician's account screen that shows the profile with balance, a bar chart of income, and
 * a list of pending payments waiting to be confirmed. initData sets up the list adapter, draws an
 * empty chart, then sends the profile and income requests; onResume fetches pending payments when
 * the user is logged in. The date pickers fill startDate and endDate, and the search button copies
 * them into paramMap, which getIncomeStatisticsList sends; its result rebuilds the chart through
 * initBarData. A RESULT_OK coming back to the callback registered in initView reloads the profile
 * and the statistics.
 */
package com.valravex.music.activity.musician

import android.app.Activity
import android.graphics.Color
import android.graphics.DashPathEffect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.StatisticsBean
import com.valravex.music.bean.UserBean
import com.valravex.music.bean.WithdrawalConfirmBean
import com.valravex.music.http.HttpManager
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.makeramen.roundedimageview.RoundedImageView
import com.qmuiteam.qmui.layout.QMUIButton
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.picker.PickerUtils
import com.norvino.baselib.utils.DateUtils
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import java.math.BigDecimal
import java.util.Calendar
import java.util.Date
import java.util.concurrent.atomic.AtomicReference

/**
 * 音乐人中心
 */
class MusicianActivity : BaseActivity(), IClickListener {
    private var singerBean: UserBean? = null
    /**
     * Holds the data of the last successful pending-payment response, and may be null even after
     * success; it is internal, so code elsewhere in the module can read it.
     */
    internal var withdrawalConfirmBean: WithdrawalConfirmBean? = null
    /**
     * Both dates stay null until picked, and the search refuses to run while either is null; each
     * one is also passed to the other field's picker.
     */
    private var startDate: Calendar? = null
    private var endDate: Calendar? = null
    /**
     * Reused on every chart rebuild: it is cleared and refilled, and each item's position in the
     * list becomes its x value.
     */
    private var mBarEntries = ArrayList<BarEntry>()
    private var mBarDataSet: BarDataSet? = null
    private var mBarData: BarData? = null
    /**
     * Empty until the first search, so the first statistics request carries no dates; after that
     * it keeps the last searched range, which is also sent on refresh after RESULT_OK.
     */
    private val paramMap = HashMap<String, String>()
    private var withdrawalAdapter: BaseRecyclerAdapter<WithdrawalConfirmBean.WithdrawalDataBean>? =
        null
    /**
     * The adapter holds this list by reference, so getWithdrawalConfirmList changes it in place
     * and then notifies; assigning a new list would leave the adapter showing the old one.
     */
    internal var withdrawalList = ArrayList<WithdrawalConfirmBean.WithdrawalDataBean>()

    /**
     * Hands the click to the interface's default implementation; the per-view handling is in
     * onClickView.
     */
    override fun onClick(v: View?) {
        super<IClickListener>.onClick(v)
    }

    override fun initView() {
        MyBarUtils.setTitle(this, true, findViewById<TitleView>(R.id.titleView))
        // Only RESULT_OK reloads the profile and the statistics.
        initRegisterForResult(object : ActivityResultCallback<ActivityResult> {
            override fun onActivityResult(result: ActivityResult?) {
                if (result != null && result.resultCode == Activity.RESULT_OK) {
                    getMusicianInfo()
                    getIncomeStatisticsList()
                }
            }
        })
    }

    override fun initData() {
        findViewById<TextView>(R.id.tvStartTime).hint =
            AppUtils.getString(R.string.tips_start_time)
        // Uses the same leading space and "to" prefix as the text set when an end date is picked,
        // so the hint and the chosen value line up.
        findViewById<TextView>(R.id.tvEndTime).hint = String.format(
            " %s %s",
            AppUtils.getString(R.string.to),
            AppUtils.getString(R.string.tips_end_time)
        )
        findViewById<RecyclerView>(R.id.rvList).layoutManager =
            LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        withdrawalAdapter =
            BaseRecyclerAdapter(withdrawalList, R.layout.item_withdrawal_confirm_list)
        withdrawalAdapter?.onBindViewListener = object : OnBindViewListener {
            override fun onItemViewBinding(viewHolder: BaseViewHolder, position: Int) {
                val tvAlertInfo: TextView =
                    viewHolder.getCurrentView(R.id.tvAlertInfo) as TextView
                val btnConfirm: QMUIButton =
                    viewHolder.getCurrentView(R.id.btnConfirm) as QMUIButton
                // Uses amount first, then price, then "0"; for example, amount null and price
                // "12.50" shows 12.50.
                val price = withdrawalList[position].amount ?: withdrawalList[position].price ?: "0"
                tvAlertInfo.text = String.format("您有1笔¥%s的款项正在等待收款", price)
                // The listener is set again on every bind, replacing the one on a recycled view,
                // and it captures the position from this bind.
                btnConfirm.setOnClickListener {
                    CustomDialog.showBaseView(
                        this@MusicianActivity,
                        "确认收款?",
                        MusicianActivityInitDataOnItemViewBindingClosure1x1x1(this@MusicianActivity, position)
                    )
                }
            }
        }
        findViewById<RecyclerView>(R.id.rvList).adapter = withdrawalAdapter
        // Stops the list from taking part in nested scrolling.
        findViewById<RecyclerView>(R.id.rvList).setNestedScrollingEnabled(false)

        // Draws an empty chart first, so the axes and styling are in place before any data
        // arrives.
        initBarData(ArrayList<StatisticsBean>())
        // Both requests are sent without waiting for each other, so their replies can arrive in
        // either order.
        getMusicianInfo()
        getIncomeStatisticsList()

        // The activity handles clicks for all seven views below and tells them apart by id in
        // onClickView.
        val listener =
            this@MusicianActivity
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(listener)
        findViewById<TitleView>(R.id.titleView).btnRightText.setOnClickListener(listener)
        findViewById<TextView>(R.id.tvMyWorks).setOnClickListener(listener)
        findViewById<TextView>(R.id.btnBill).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvStartTime).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvEndTime).setOnClickListener(listener)
        findViewById<QMUIButton>(R.id.btnSearch).setOnClickListener(listener)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from another screen; when not logged in, the
        // list keeps whatever it showed before.
        if (AppUtils.isLogin()) {
            getWithdrawalConfirmList()
        }
    }


    private fun initBarData(list: List<StatisticsBean>) {
        mBarEntries.clear()
        var i = 0
        for (item in list) {
            // The x values are running indexes, not dates: three items give x = 0, 1, 2, and a
            // missing price draws a bar of height 0.
            mBarEntries.add(BarEntry(i++.toFloat(), item.price?.toFloat() ?: 0f))
        }
        // Each call builds a new data set and a new BarData, which replace the chart's previous
        // data.
        mBarDataSet = BarDataSet(mBarEntries, "").apply {
            this.setDrawValues(false)
        }
        mBarDataSet?.setColors(Color.parseColor("#FF2CB492"))
        mBarData = BarData(mBarDataSet).apply {
            this.barWidth = 0.5f
        }
        // initX must get the same list, so that label index i matches the bar at x = i.
        initX(list)
        initY()
        val description = Description()
        description.text = ""
        // An empty description keeps the chart from drawing any description text.
        findViewById<BarChart>(R.id.chart)!!.description = description
        findViewById<BarChart>(R.id.chart)!!.data = mBarData
        //支持缩放
        findViewById<BarChart>(R.id.chart)!!.isScaleXEnabled = true
        findViewById<BarChart>(R.id.chart)!!.isScaleYEnabled = false
        // Redraws the chart with the new data and axis settings.
        findViewById<BarChart>(R.id.chart)!!.invalidate()
    }

    private fun initX(list: List<StatisticsBean>) {
        // The labels are wrapped in a reference and handed to the axis formatter; a missing date
        // becomes an empty label.
        val stringList = AtomicReference<ArrayList<String>?>(ArrayList())
        for (item in list) {
            stringList.get()!!.add(item.affiliationDate ?: "")
        }
        val xAxis = findViewById<BarChart>(R.id.chart)?.xAxis
        xAxis?.setDrawGridLines(false)
        // Granularity 1 keeps labels on whole-number x positions while zooming.
        xAxis?.granularity = 1f
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.valueFormatter = MusicianActivityInitXClosure(stringList)
        findViewById<BarChart>(R.id.chart)?.legend?.isEnabled = false
        // With more than five periods, exactly five evenly spaced labels are forced, so twelve
        // periods show five labels that may fall between bars; otherwise the count equals the
        // number of entries, which is zero for an empty list.
        if (stringList.get()!!.size > 5) {
            xAxis?.setLabelCount(5, true)
        } else {
            xAxis?.setLabelCount(stringList.get()!!.size, false)
        }
    }


    private fun initY() {
        val axisLeft = findViewById<BarChart>(R.id.chart)?.axisLeft
        axisLeft?.setDrawZeroLine(true)
        // Forces exactly five labels on the left axis, with grid lines drawn as 10-pixel dashes
        // and 10-pixel gaps.
        axisLeft?.setLabelCount(5, true)
        axisLeft?.setGridDashedLine(DashPathEffect(floatArrayOf(10f, 10f), 0f))
        //关闭右侧坐标轴
        findViewById<BarChart>(R.id.chart)?.axisRight?.isEnabled = false
        findViewById<BarChart>(R.id.chart)?.axisRight?.setDrawAxisLine(false)
    }

    private fun getMusicianInfo() {
        HttpRequest.send(
            HttpManager.request().getMusicianInfo(),
            object : BaseObservableSubscriber<ResultBean<UserBean>>() {
                override fun onSuccess(t: ResultBean<UserBean>) {
                    // A failed status shows the server message; a success with null data changes
                    // nothing.
                    if (t.isSuccess) {
                        t.data?.let {
                            // Kept for the "my works" click, so the id sent there is null until
                            // this request succeeds.
                            singerBean = it
                            ImageLoader.showImage(
                                this@MusicianActivity,
                                it.headImg,
                                findViewById<RoundedImageView>(R.id.imgHead)
                            )
                            // Picks the name by app language: the nameZw check falls back to name
                            // and then to empty, the English check uses name when nameEn is empty,
                            // and any other language uses name.
                            if (AppUtils.isZw()) {
                                findViewById<TextView>(R.id.tvName).text =
                                    it.nameZw ?: it.name ?: ""
                            } else if (AppUtils.isEn()) {
                                findViewById<TextView>(R.id.tvName).text =
                                    if (!TextUtils.isEmpty(it.nameEn)) it.nameEn else it.name
                            } else {
                                findViewById<TextView>(R.id.tvName).text = it.name ?: ""
                            }
                            // ROUND_DOWN truncates instead of rounding, so 12.349 shows as 12.34;
                            // a null balance shows 0.
                            findViewById<TextView>(R.id.tvBalance).text =
                                String.format(
                                    "%s：%s",
                                    AppUtils.getString(R.string.balance),
                                    it.balance?.setScale(
                                        2,
                                        BigDecimal.ROUND_DOWN
                                    ) ?: 0
                                )
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(message: String?) {
                    ToastUtils.showShort(message)
                }
            })
    }

    /**
     * 获取收入统计
     */
    private fun getIncomeStatisticsList() {
        HttpRequest.send(
            HttpManager.request().getIncomeStatisticsList(paramMap),
            object : BaseObservableSubscriber<ResultBean<List<StatisticsBean>>>() {
                override fun onSuccess(t: ResultBean<List<StatisticsBean>>) {
                    if (t.isSuccess) {
                        // Null data leaves the chart as it was.
                        t.data?.let { initBarData(it) }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(t: String?) {
                    ToastUtils.showShort(t)
                }
            })
    }

    private fun getWithdrawalConfirmList() {
        HttpRequest.send(
            HttpManager.request().getWithdrawalConfirmList(),
            object : BaseObservableSubscriber<ResultBean<WithdrawalConfirmBean>>() {
                override fun onSuccess(t: ResultBean<WithdrawalConfirmBean>) {
                    if (t.isSuccess) {
                        // Clearing first removes stale rows, so a null or empty list leaves the
                        // list empty.
                        withdrawalConfirmBean = t.data
                        withdrawalList.clear()
                        if (!t.data?.list.isNullOrEmpty()) {
                            t.data?.list?.let { withdrawalList.addAll(it) }
                        }
                        withdrawalAdapter?.notifyDataSetChanged()
                    }
                }

                // Failures are ignored, so the list keeps its earlier contents.
                override fun onFailed(message: String?) {
                }
            })
    }

    override fun onClickView(v: View?) {
        when (v?.id) {
            R.id.tvEndTime -> {
                // The end picker gets startDate and the start picker gets endDate, each in a
                // different argument position.
                PickerUtils.getInstance(this).showTimePickerView(
                    AppUtils.getString(R.string.tips_end_time),
                    startDate,
                    null,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            endDate = Calendar.getInstance()
                            // A null date sets the calendar to time 0.
                            endDate?.timeInMillis = date?.time ?: 0L
                            findViewById<TextView>(R.id.tvEndTime).text = String.format(
                                " %s %s",
                                AppUtils.getString(R.string.to),
                                DateUtils.toYMD(date?.time)
                            )
                        }
                    }
                )
            }
            R.id.tvStartTime -> {
                PickerUtils.getInstance(this).showTimePickerView(
                    AppUtils.getString(R.string.tips_start_time),
                    null,
                    endDate,
                    object : OnTimeSelectListener {
                        override fun onTimeSelect(date: Date?, v: View?) {
                            startDate = Calendar.getInstance()
                            startDate?.timeInMillis = date?.time ?: 0L
                            findViewById<TextView>(R.id.tvStartTime).text =
                                DateUtils.toYMD(date?.time)
                        }
                    }
                )
            }
            R.id.btnSearch -> {
                // Start is checked before end, so when both are missing only the start-date prompt
                // appears.
                if (startDate == null) {
                    ToastUtils.showShort(
                        AppUtils.getString(R.string.hint_select)
                                + AppUtils.getString(R.string.tips_start_time)
                    )
                    return
                }
                if (endDate == null) {
                    ToastUtils.showShort(
                        AppUtils.getString(R.string.hint_select)
                                + AppUtils.getString(R.string.tips_end_time)
                    )
                    return
                }
                // Overwrites any earlier range in paramMap with the chosen dates formatted by
                // toYMD, before the request is sent.
                paramMap["startDate"] = DateUtils.toYMD(startDate?.time?.time ?: 0L)
                paramMap["endDate"] = DateUtils.toYMD(endDate?.time?.time ?: 0L)
                getIncomeStatisticsList()
            }
            R.id.btnRightText -> {
                // Opened for a result, so the callback registered in initView can reload data on
                // RESULT_OK.
                startActivityToResult(WithdrawalActivity::class.java)
            }
            R.id.btnBack -> {
                finish()
            }
            R.id.tvMyWorks -> {
                val bundle = Bundle()
                // singerId is null if the profile has not loaded yet.
                bundle.putString("id", singerBean?.singerId)
                startActivity(MyWorksActivity::class.java, bundle)
            }
            R.id.btnBill -> {
                startActivity(BillActivity::class.java)
            }
        }
    }

    /**
     * 获取布局id
     */
    override fun layoutID(): Int {
        // Layout that supplies every view id looked up in this class.
        return R.layout.activity_musician
    }
}
