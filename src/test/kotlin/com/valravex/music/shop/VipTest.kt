package com.valravex.music.shop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.valravex.music.Host
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.FirstActivity
import com.valravex.music.activity.personal.VipCenterActivity
import com.valravex.music.activity.personal.VipPaymentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import server.MusicServer

/** The user's orders in the stand-in's list [name]. */
fun orders(name: String, user: JsonObject) =
    MusicServer.list(name).filter { it["userId"].asString == user["id"].asString }

fun shown(activity: Activity) = Host.texts(activity.window.decorView)

/** Lays out a list that is not on screen (a popup's), so its rows exist to be clicked. */
fun row(list: RecyclerView, position: Int): View {
    // A list that is not attached never lays out, so it has no view holders and the !! below would
    // throw. The fixed 1080x1500 size lays out rows from the top, so position must be among the
    // rows that fit.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1500)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** VIP: the centre, the price list, paying through Alipay and WeChat (answering unpaid here), and a paid answer. */
@RunWith(AndroidJUnit4::class)
class VipTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** The centre, its open button, the payment screen with the server's price list; the agreement, then the pay popup. */
    private fun openPayment(user: JsonObject): VipPaymentActivity {
        val center = Host.open(VipCenterActivity::class.java).get()
        // Waits until the signed-in user is this test's user and the centre shows not-opened, so
        // nothing is read from a previous user's state.
        Host.idleUntil { MyApp.userBean?.id == user["id"].asString && center.getString(R.string.title_vip_not_open) in shown(center) }
        center.findViewById<View>(R.id.imgOpenVip).performClick()
        val payment = Host.follow(center, VipPaymentActivity::class.java).get()
        // The server's price list has three entries. The asserted texts come from that list.
        Host.idleUntil { payment.vipPriceList.size == 3 }
        assertTrue(shown(payment).toString(), shown(payment).containsAll(listOf("1个月", "15.00", "¥20.00", "3个月", "12个月", "128.00")))
        return payment
    }

    private fun pay(payment: VipPaymentActivity, way: Int) {
        payment.findViewById<View>(R.id.tvBuyBtn).performClick()
        Host.idleUntil(2)
        // The agreement dialog is handled only if it is showing. Its box must be ticked before
        // sure is pressed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tv_sure) != null }?.let { agreement ->
            agreement.findViewById<CheckBox>(R.id.cbStatus).isChecked = true
            agreement.findViewById<View>(R.id.tv_sure).performClick()
        }
        Host.idleUntil(1)
        val ways = payment.payMent!!.findViewById<RecyclerView>(R.id.rvShare)
        row(ways, way).performClick()
    }

    @Test
    fun buyingVipThroughAlipayAnswersUnpaidAndTheOrderIsClosedThenAPaidAnswerShowsTheVip() {
        val user = Host.signIn("会员甲")
        val payment = openPayment(user)
        BaseActivity.createOrderId = ""
        // Index 2 is the third price, the twelve-month one.
        payment.currentIndex = 2
        pay(payment, 1)  // Alipay, the year card
        // Waits up to 30 for both the order id and the removal of the unpaid order.
        Host.idleUntil(30) { BaseActivity.createOrderId.isNotEmpty() && orders("vipIndents", user).isEmpty() }
        // VIP order ids start with "vi".
        assertTrue(BaseActivity.createOrderId.startsWith("vi"))
        assertEquals(listOf<JsonObject>(), orders("vipIndents", user))  // unpaid: the app closed the order
        assertEquals(0, user["vip"].asInt)
        assertEquals(payment.getString(R.string.title_vip_not_open), payment.findViewById<android.widget.TextView>(R.id.tvStatus).text.toString())

        // What the back end does once the payment notice arrives, and what Alipay answers then: only this test gives it.
        user.addProperty("vip", 1); user.addProperty("vipName", "年卡会员"); user.addProperty("vipExpireTime", "2027-12-11 00:00:00")
        // resultStatus 9000 is Alipay's success status. The status is read from the user data set
        // just above.
        payment.aliPayResult("resultStatus={9000};memo={};result={}")
        Host.idleUntil { "年卡会员" in shown(payment) }
        assertTrue(shown(payment).toString(), "年卡会员" in shown(payment) && shown(payment).any { "2027-12-11" in it })
    }

    @Test
    fun wechatPayRunsAndAnswersUnpaid() {
        // WeChat is registered as the app does once the privacy terms are agreed (FirstActivity)
        val first = Host.open(FirstActivity::class.java).get()
        Host.idleUntil(1)
        // FirstActivity finishes by itself when the terms are already agreed. Only otherwise is
        // the box ticked and agreed.
        if (!first.isFinishing) {
            first.findViewById<CheckBox>(R.id.cbStatus).isChecked = true
            first.findViewById<View>(R.id.btnOk).performClick()
        }
        // Registers WeChat directly when agreeing left no api.
        if (MyApp.api == null) MyApp.api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(first, null)
        assertNotNull(MyApp.api)

        val user = Host.signIn("会员乙")
        val payment = openPayment(user)
        pay(payment, 0)  // WeChat, the month card
        Host.idleUntil { orders("vipIndents", user).isNotEmpty() }
        // Extra idling so any payment step settles before payState is read.
        Host.idleUntil(2)
        val order = orders("vipIndents", user).single()
        assertEquals("vip1", order["vipId"].asString)
        assertEquals(0, order["payState"].asInt)  // no WeChat behind it: never paid
        // No WeChat app is installed in this environment, so the order is never paid.
        assertEquals(false, MyApp.api!!.isWXAppInstalled)
        assertEquals(0, user["vip"].asInt)
        assertEquals(payment.getString(R.string.title_vip_not_open), payment.findViewById<android.widget.TextView>(R.id.tvStatus).text.toString())
    }

    /** A VIP whose nickname holds a "%" opens the centre and sees the nickname over the VIP's end date. */
    @Test
    fun aVipWithAPercentInTheNicknameSeesItInTheCentre() {
        // The "%" must come through as a literal character, not be read as a format pattern. It
        // must be followed by a line break and the end date.
        val user = Host.signIn("100%满意")
        user.addProperty("vip", 1); user.addProperty("vipName", "年卡会员"); user.addProperty("vipExpireTime", "2027-12-11 00:00:00")
        val center = Host.open(VipCenterActivity::class.java).get()
        Host.idleUntil { "年卡会员" in shown(center) }
        val name = center.findViewById<android.widget.TextView>(R.id.tvNickname).text.toString()
        assertTrue(name, name.startsWith("100%满意\n") && "2027-12-11" in name)
    }
}
