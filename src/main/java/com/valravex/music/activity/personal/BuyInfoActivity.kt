/*
 * Shows the details of one order passed in the launching intent. initView reads the serialized
 * OrderBean stored under the key "order" and wires the back button, then initData fills the text
 * views from that bean, so initView must run first.
 */
package com.valravex.music.activity.personal

import android.view.View
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.bean.OrderBean
import com.valravex.music.utils.AppUtils
import com.norvino.baselib.callback.IClickListener
import com.norvino.baselib.utils.MyBarUtils
import kotlinx.android.synthetic.main.activity_buy_info.*

class BuyInfoActivity : BaseActivity(), IClickListener {

    // Stays null when the intent has no "order" extra, so every safe-call read in initData yields
    // null.
    private var orderData: OrderBean? = null

    override fun initView() {
        MyBarUtils.setTitle(this, false, titleView)
        if (intent.extras != null) {
            val bundle = intent.extras
            orderData = bundle?.getSerializable("order") as OrderBean?
        }
        titleView.btnBack.setOnClickListener(this)

    }

    override fun initData() {
        // Two decimal places, e.g. a price of 12.5 shows as 12.50.
        tvPrice.text = String.format("%.2f", orderData?.price)
        tvMonth.text = String.format(resources.getString(R.string.tips_open_vip_time), orderData?.vipTime)
        tvOrderNo.text = orderData?.indentNo
        tvCreateTime.text = orderData?.createTime
        // Payment codes 0 to 3 each get their own label; any other value, including null, falls
        // back to "APP".
        when(orderData?.payWay){
            0 -> tvPriceType.text = "APP"
            1 -> tvPriceType.text = resources.getString(R.string.tips_pay_ali)
            2 -> tvPriceType.text = resources.getString(R.string.tips_pay_wechat)
            3 -> tvPriceType.text = resources.getString(R.string.tips_pay_db)
            else -> tvPriceType.text = "APP"
        }
        // The Tibetan-language build uses its own separator between the two dates
        if(AppUtils.isZw()){
            tvValidTime.text = String.format("%s \u0F53\u0F66\u0F0D  %s", AppUtils.splitTime(orderData?.createTime),AppUtils.splitTime(orderData?.expireTime))
        }else{
            tvValidTime.text = String.format("%s 至 %s", AppUtils.splitTime(orderData?.createTime),AppUtils.splitTime(orderData?.expireTime))
        }
    }

    // Only the back button is handled, and it closes the screen.
    override fun onClickView(v: View?) {
        when (v?.id) {
            titleView.btnBack.id -> {
                finish()
            }
        }
    }

    override fun layoutID(): Int =  R.layout.activity_buy_info
}
