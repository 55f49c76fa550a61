/*
 * Runs the VIP purchase screen. It loads the price tiers from the server, fills the header from
 * the cached user, and loads the service terms into a web view. A buy click checks login and
 * agreement to the terms, then toggles the payment popup, whose choice sends buyVip for the
 * selected tier. A string EventBus event then shows the loading dialog and re-requests user info
 * until the expiry date differs from splitTime, the value recorded in initData. initView creates
 * the adapter, popup and dialog that the later callbacks use.
 */
package com.valravex.music.activity.personal

import android.app.Dialog
import android.graphics.Paint
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.ResultBean
import com.valravex.music.bean.SysBean
import com.valravex.music.bean.UserBean
import com.valravex.music.bean.VipBean
import com.valravex.music.http.HttpManager
import com.valravex.music.listener.OnItemClickListener
import com.valravex.music.popup.PopupPayMent
import com.valravex.music.utils.AppUtils
import com.valravex.music.utils.ToastUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.norvino.baselib.adapter.BaseRecyclerAdapter
import com.norvino.baselib.adapter.BaseViewHolder
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.callback.OnBindViewListener
import com.norvino.baselib.callback.OnCallback
import com.norvino.baselib.custom.CustomDialog
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.http.BaseObservableSubscriber
import com.norvino.baselib.http.HttpRequest
import com.norvino.baselib.utils.ImageLoader
import com.norvino.baselib.utils.MyBarUtils
import com.norvino.baselib.utils.WebUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  会员支付页面
 */
class VipPaymentActivity : BaseActivity(), IClickListener {

    /**
     * Stays null until initView builds it over vipPriceList; callers reach it with safe calls.
     */
    var vipPriceAdapter: BaseRecyclerAdapter<VipBean>? = null

    /**
     * Filled in place by getVipList (clear then addAll) and never reassigned, because the adapter
     * was built over this same instance.
     */
    var vipPriceList = ArrayList<VipBean>()
    /**
     * Index of the selected tier. Binding uses it to pick the highlighted background, and the
     * payment popup uses it to pick which tier id to buy.
     */
    var currentIndex = 0

    /**
     * Created in initView. Its item listener maps the chosen payment option to a buyVip call.
     */
    var payMent: PopupPayMent? = null
    /**
     * Loading dialog, shown while purchase polling runs and dismissed when polling stops or fails.
     */
    var mdialog: Dialog? = null

    //是否要刷状态
    private var isRefresh = false

    //是否已阅读会员服务条款
    private var isRead = false
    /**
     * Terms text from getSysCode, shown in the agreement dialog. It stays at its initial value
     * until that request succeeds with a non-null codeValue.
     */
    private var vipContent = ""

    //到期时间，用于对比刷新；
    private var splitTime = ""


    override fun layoutID(): Int {
        return R.layout.activity_vip_payment
    }


    override fun initView() {
        MyBarUtils.setTitleRL(this, false, findViewById<TitleView>(R.id.titleView))

        // The guard keeps a second initView call from registering this subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        vipPriceAdapter =
            BaseRecyclerAdapter(vipPriceList, R.layout.vippayment_item_layout, object : OnBindViewListener {
                override fun onItemViewBinding(holder: BaseViewHolder, position: Int) {
                    val oldTV = holder.getCurrentView<TextView>(R.id.tvDelete)
                    val itemPrent = holder.getCurrentView<LinearLayout>(R.id.itemPrent)
                    val vipTime = holder.getCurrentView<TextView>(R.id.tvVipTime)
                    val vipNow = holder.getCurrentView<TextView>(R.id.tvVipNow)

                    // Only the selected tier gets the second background; every other tier gets the
                    // first.
                    if (position == currentIndex) {
                        itemPrent.setBackgroundResource(R.drawable.vip_pay_ment_item_bg2)
                    } else {
                        itemPrent.setBackgroundResource(R.drawable.vip_pay_ment_item_bg1)
                    }

                    vipTime.text =
                        String.format(
                            resources.getString(R.string.tips_open_vip_time_2),
                            vipPriceList[position].time
                        )

                    // A null price shows as 0.00, and two decimals are always shown, e.g. 29.9
                    // becomes "29.90".
                    vipNow.text = String.format("%.2f", vipPriceList[position].price ?: 0.00)
                    // The struck-through original price appears only when it is above zero; a null
                    // value counts as 0 and hides the view.
                    if ((vipPriceList[position].originalPrice ?: 0.00) > 0.00) {
                        oldTV.visibility = View.VISIBLE
                        oldTV.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                        oldTV.text = String.format("¥%.2f", (vipPriceList[position].originalPrice ?: 0.00))
                    } else {
                        oldTV.visibility = View.GONE
                    }

                    // The listener captures the position at bind time. The full
                    // notifyDataSetChanged rebinds every row, so the previously selected row loses
                    // its highlight.
                    holder.itemView.setOnClickListener {
                        currentIndex = position
                        vipPriceAdapter?.notifyDataSetChanged()
                    }
                }
            })

        // Lays the tiers out side by side, horizontally.
        findViewById<RecyclerView>(R.id.rvPrice).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvPrice).adapter = vipPriceAdapter

        findViewById<TextView>(R.id.tvBuyBtn).setOnClickListener(this)

        //返回按钮点击事件
        findViewById<TitleView>(R.id.titleView).btnBack.setOnClickListener(this)

        //初始化支付弹窗
        payMent = PopupPayMent(this)
        // Popup option 0 buys with payment type "2" and option 1 with type "1". Other values only
        // dismiss the popup. The empty-list check stops currentIndex from indexing into an empty
        // list.
        payMent?.onItemClickListener = object : OnItemClickListener<Int> {
            override fun onClick(type: Int?) {
                payMent?.dismiss()
                if (vipPriceList.isEmpty()) {
                    return
                }
                when (type) {
                    0 -> {
                        // A null tier id is sent as an empty string.
                        buyVip(vipPriceList[currentIndex].id ?: "", "2")
                    }
                    1 -> {
                        buyVip(vipPriceList[currentIndex].id ?: "", "1")
                    }
                    else -> {
                    }
                }
            }
        }

        // The returned Dialog is kept so onMetaChangedEvent can show it and getUserInfo can
        // dismiss it.
        mdialog = CustomDialog.showLoading(this)
    }


    /**
     * Fetches the tier list. A successful response with null data leaves the list empty; an
     * unsuccessful one keeps the old list and shows the server message.
     */
    private fun getVipList() {
        HttpRequest.send(
            HttpManager.request().getVipList(),
            object : BaseObservableSubscriber<ResultBean<MutableList<VipBean>?>>() {
                override fun onSuccess(t: ResultBean<MutableList<VipBean>?>) {
                    if (t.isSuccess) {
                        vipPriceList.clear()
                        t.data?.run {
                            vipPriceList.addAll(this)
                        }
                        vipPriceAdapter?.notifyDataSetChanged()

                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                override fun onFailed(failContent: String?) {
                    ToastUtils.showShort(failContent)
                }
            })
    }


    /**
     * Requests the code value for codeKey in the "sys" group. Only a successful response with
     * non-null data and codeValue updates vipContent and the web view.
     */
    private fun getSysCode(codeKey: String) {
        HttpRequest.send(HttpManager.request().getSysCode(codeKey, "sys"), object :
            BaseObservableSubscriber<ResultBean<SysBean>>() {
            override fun onSuccess(t: ResultBean<SysBean>) {
                if (t.isSuccess) {
                    t.data?.run {
                        codeValue?.run {
                            vipContent = this
                            WebUtils.webViewLoad(vipContent, findViewById(R.id.webContent))
                        }
                    }
                } else {
                    ToastUtils.showShort(t.msg)
                }
            }

            override fun onFailed(failContent: String?) {
                ToastUtils.showShort(failContent)
            }
        })
    }


    /**
     * Sends the tier id, the payment type from the popup and a constant "1".
     * VipPaymentActivityBuyVipClosure receives this activity and the payment type and handles the
     * response.
     */
    private fun buyVip(vipId: String, payMentType: String) {
        HttpRequest.send(
            HttpManager.request().buyVip(
                vipId,
                payMentType,
                "1"
            ), VipPaymentActivityBuyVipClosure(this, payMentType)
        )
    }

    /**
     * Doubles as the post-purchase poll. While isRefresh is true, each response that shows no
     * change sends another request right away. Polling ends only when the expiry date changes, a
     * request fails, or onDestroy clears the flag.
     */
    private fun getUserInfo() {
        HttpRequest.send(
            HttpManager.request().getUserInfo(),
            object : BaseObservableSubscriber<ResultBean<UserBean?>>() {
                override fun onSuccess(t: ResultBean<UserBean?>) {
                    if (t.isSuccess) {
                        t.data?.run {
                            MyApp.userBean = t.data
                            // A user who is not VIP keeps the poll going; the status only changes
                            // once vip becomes 1.
                            if (vip != 1) {//未开通会员
                                if (isRefresh) {
                                    getUserInfo()
                                }
                                findViewById<TextView>(R.id.tvStatus).text =
                                    resources.getString(R.string.title_vip_not_open)

                            } else {//已开通会员
                                if (AppUtils.isZw()) {
                                    findViewById<TextView>(R.id.tvStatus).text = vipNameZw ?: vipName
                                } else {
                                    findViewById<TextView>(R.id.tvStatus).text = vipName
                                }

                                // The nickname becomes part of the format pattern, so its % signs
                                // are doubled first; "a%b" becomes "a%%b" and renders as "a%b".
                                val vipEndTime = if (MyApp.userBean?.vip == 1) {
                                    String.format(
                                        MyApp.userBean?.nickname?.replace("%", "%%") + "\n" + AppUtils.getString(R.string.tips_vip_end_time) + ": %s",
                                        AppUtils.splitTime(
                                            t.data!!.vipExpireTime
                                        )
                                    )
                                } else {
                                    String.format("%s", MyApp.userBean?.nickname)
                                }

                                val result = SpannableString(vipEndTime)
                                val absoluteSizeSpan = AbsoluteSizeSpan(11, true)

                                // Starting the 11dp span at the nickname length shrinks only the
                                // newline and expiry line. For nickname "Lee" the span covers
                                // index 3 to the end.
                                result.setSpan(
                                    absoluteSizeSpan,
                                    nickname?.length ?: 0,
                                    vipEndTime.length,
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                )
                                findViewById<TextView>(R.id.tvNickname).text = result

                                // If the new expiry differs from the one recorded in initData, the
                                // purchase has taken effect, so polling stops and the dialog
                                // closes. An unchanged date repeats the request while isRefresh is
                                // still true.
                                if (AppUtils.splitTime(t.data?.vipExpireTime) != splitTime) {
                                    isRefresh = false
                                    mdialog!!.dismiss()
                                } else {
                                    if (isRefresh) {
                                        getUserInfo()
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort(t.msg)
                    }
                }

                // A failed request ends polling, so the dialog does not stay up.
                override fun onFailed(failContent: String?) {
                    ToastUtils.showShort(failContent)
                    isRefresh = false
                    mdialog?.dismiss()
                }
            })
    }


    /**
     * Delivered on the main thread. Any String event is received, but only
     * "action_update_experience" starts the dialog and the poll.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMetaChangedEvent(actionUpdate: String) {
        if (actionUpdate == "action_update_experience") {
            mdialog?.show()
            isRefresh = true
            getUserInfo()
        }
    }


    /**
     * The header is filled only when a cached user exists; the tier and terms requests run either
     * way.
     */
    override fun initData() {
        if (MyApp.userBean != null) {
            ImageLoader.showImage(
                this,
                MyApp.userBean?.headImg,
                R.drawable.icon_mrtx,
                findViewById<RoundedImageView>(R.id.imgHead)
            )

            // Baseline expiry that getUserInfo compares against to detect that a purchase has
            // taken effect.
            splitTime = AppUtils.splitTime(MyApp.userBean?.vipExpireTime) //当前vip到期时间

            // Same two-line layout as in getUserInfo: the nickname, then the expiry label and
            // date, with % signs escaped.
            val vipEndTime = if (MyApp.userBean?.vip == 1) {
                String.format(
                    MyApp.userBean?.nickname?.replace("%", "%%") + "\n" + resources.getString(R.string.tips_vip_end_time) + ": %s",
                    AppUtils.splitTime(MyApp.userBean?.vipExpireTime)
                )
            } else {
                String.format(
                    "%s",
                    MyApp.userBean?.nickname
                )
            }


            val result = SpannableString(vipEndTime)
            val absoluteSizeSpan = AbsoluteSizeSpan(11, true)
            // Here the span end is result.length, which matches the formatted string's length.
            result.setSpan(
                absoluteSizeSpan,
                MyApp.userBean?.nickname?.length ?: 0,
                result.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            findViewById<TextView>(R.id.tvNickname).text = result

            // Only vip == 1 counts as open; null or any other value shows not open.
            if (MyApp.userBean?.vip == 1) {
                findViewById<TextView>(R.id.tvStatus).text = resources.getString(R.string.title_vip_open)
            } else {
                findViewById<TextView>(R.id.tvStatus).text = resources.getString(R.string.title_vip_not_open)
            }
        }

        // The two requests run independently, and their responses may arrive in either order.
        getVipList()
        getSysCode("vipServiceContent")
    }


    override fun onClickView(view: View?) {
        when (view?.id) {
            R.id.btnBack -> {
                finish()
            }

            R.id.tvBuyBtn -> {
                // When isLogin2Jump returns false, the click does nothing further here.
                if (AppUtils.isLogin2Jump()) {
                    // Agreement is asked once per activity instance, since isRead lives only in
                    // this object.
                    if (isRead) {
                        // A second click while the popup is showing closes it instead of reopening
                        // it.
                        payMent?.run {
                            if (isShowing) {
                                dismiss()
                            } else {
                                showPopupWindow()
                            }
                        }
                    } else {
                        CustomDialog.showAgreementContent(this, vipContent, object : OnCallback<Int> {
                            override fun callback(p: Int?) {
                                // Only callback value 1 counts as agreement; any other value
                                // leaves isRead false and shows no popup.
                                if (p == 1) {//同意
                                    isRead = true
                                    payMent?.run {
                                        if (isShowing) {
                                            dismiss()
                                        } else {
                                            showPopupWindow()
                                        }
                                    }

                                }
                            }
                        })
                    }
                }
            }
        }
    }


    /**
     * Adds nothing beyond super; this screen does no refresh on resume.
     */
    override fun onResume() {
        super.onResume()
    }


    /**
     * Unregistering stops further events. Clearing isRefresh makes a getUserInfo response that
     * arrives later stop instead of sending another request.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        isRefresh = false
    }
}
