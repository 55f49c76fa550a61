/*
 * Tests buying a record through the address screen, and the user's orders on My purchases, against
 * the test server. The helpers fill the form, accept the city picker's preset choice and request
 * an SMS code. The server keeps that code in its sms map, so a test can type the right or a wrong
 * one. Submitting opens a pay-way popup that the test reaches by reflection. The purchases test
 * inserts its own paid and unpaid orders and walks the pager pages, while the last test opens a
 * details screen from a bean it builds.
 */
package com.valravex.music.shop

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.norvino.baselib.custom.TitleView
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.address.AddressAddActivity
import com.valravex.music.activity.personal.BuyInfoActivity
import com.valravex.music.activity.personal.MyCoatingActivity
import com.valravex.music.bean.OrderBean
import com.valravex.music.popup.PopupPayMent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlertDialog
import server.MusicServer

/** Buying a record to an address, and the user's orders (My purchases) with a VIP order's details. */
@RunWith(AndroidJUnit4::class)
class OrdersTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    private fun addressScreen(): AddressAddActivity =
        Host.open(AddressAddActivity::class.java, Intent().putExtra("id", "101")).get()  // as the album's buy dialog opens it for its record

    /**
     * Fills name, phone and detail address, accepts the city dialog's positive button and asks for
     * a code. It returns once the server holds a code for that phone; typing the code is left to
     * the caller.
     */
    private fun fill(screen: AddressAddActivity, phone: String) {
        screen.findViewById<EditText>(R.id.editName).setText("次仁")
        screen.findViewById<EditText>(R.id.editPhone).setText(phone)
        screen.findViewById<EditText>(R.id.editDetailAddress).setText("北京路 8 号")
        screen.findViewById<View>(R.id.tvCity).performClick()
        Host.idleUntil(1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idleUntil(1)
        screen.findViewById<View>(R.id.tvGetCode).performClick()
        Host.idleUntil { MusicServer.sms[phone] != null }
    }

    /**
     * Taps the title bar's save text and idles one second. Callers then check the pay-way popup or
     * the server's orders.
     */
    private fun submit(screen: AddressAddActivity) {
        screen.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        Host.idleUntil(1)
    }

    private fun payWays(screen: AddressAddActivity): RecyclerView {
        // popupPayMent is a private field read by reflection. A submit must have set it first,
        // because casting null to PopupPayMent throws.
        val popup = AddressAddActivity::class.java.getDeclaredField("popupPayMent").apply { isAccessible = true }.get(screen) as PopupPayMent
        return popup.findViewById(R.id.rvShare)
    }

    @Test
    fun buyingARecordSendsTheAddressAndCodeAndTheUnpaidOrderIsClosed() {
        val user = Host.signIn("唱片买家")
        val screen = addressScreen()
        // A random four-digit tail gives each run its own phone, so the sms entry read is the one
        // this test asked for.
        val phone = "1390000" + (1000..9999).random()
        fill(screen, phone)
        // After the picker's positive button, the city text must hold three parts separated by
        // '-'.
        assertTrue(screen.findViewById<TextView>(R.id.tvCity).text.split("-").size == 3)
        screen.findViewById<EditText>(R.id.editCode).setText(MusicServer.sms[phone])
        submit(screen)
        // Clearing createOrderId first means the wait below only sees an id made by this purchase;
        // record order ids start with cd.
        BaseActivity.createOrderId = ""
        row(payWays(screen), 1).performClick()  // Alipay
        Host.idleUntil { BaseActivity.createOrderId.startsWith("cd") }
        val made = BaseActivity.createOrderId
        // Allows up to 30 seconds for the app to close the unpaid order, which leaves no cdIndents
        // rows for this user.
        Host.idleUntil(30) { orders("cdIndents", user).isEmpty() }
        assertTrue("order: $made, sms: ${MusicServer.sms[phone]}, city: ${screen.findViewById<TextView>(R.id.tvCity).text}", made.startsWith("cd"))
        assertEquals(listOf<JsonObject>(), orders("cdIndents", user))  // Alipay answered unpaid: the app closed it
        assertTrue(!screen.isFinishing)  // no paid answer: the album is not opened
    }

    @Test
    fun aRecordOrderNeedsTheSmsCodeSentToThePhone() {
        val user = Host.signIn("唱片买家乙")
        val screen = addressScreen()
        val phone = "1380000" + (1000..9999).random()
        fill(screen, phone)
        // The code is 000000 unless that happens to be the real one, in which case it is 111111,
        // so the typed code is always wrong.
        screen.findViewById<EditText>(R.id.editCode).setText("000000".takeIf { it != MusicServer.sms[phone] } ?: "111111")
        submit(screen)
        row(payWays(screen), 0).performClick()
        // A fixed wait, since no change is expected; an order sent in that time would show in the
        // check below.
        Host.idleUntil(3)
        assertEquals(listOf<JsonObject>(), orders("cdIndents", user))  // 验证码错误: no order

        // Second round: the correct code with an empty detail address.
        screen.findViewById<EditText>(R.id.editDetailAddress).setText("")
        screen.findViewById<EditText>(R.id.editCode).setText(MusicServer.sms[phone])
        submit(screen)
        assertTrue(!payWays(screen).isShown)  // the empty address is caught before the pay choice
    }

    @Test
    fun myPurchasesListTheUsersPaidOrdersAndAVipOrderOpensItsDetails() {
        val user = Host.signIn("老买家")
        val id = user["id"].asString
        // Orders this user paid before (the payment notices the back end got): the test's own data
        fun paidOrder(list: String, n: Int, vararg fields: Pair<String, Any>) = MusicServer.db.getAsJsonArray(list).add(MusicServer.obj(
            "id" to "${list.take(2)}-$id-$n", "indentNo" to "NO$id$n", "userId" to id, "payState" to 1, "createTime" to "2026-10-0$n 10:00:00", *fields))
        paidOrder("vipIndents", 5, "vipId" to "vip12", "vipTime" to 12, "price" to 128.0, "payWay" to 1, "expireTime" to "2027-10-01 10:00:00")
        paidOrder("indents", 1, "kind" to "songs", "objId" to "3", "price" to 2.0, "payWay" to 2)
        paidOrder("indents", 2, "kind" to "albums", "objId" to "102", "price" to 20.0, "payWay" to 2)
        paidOrder("cdIndents", 3, "recordId" to "901", "price" to 168.0, "payWay" to 1, "contactName" to "次仁", "contactArea" to "西藏-拉萨-城关区", "contactAddress" to "北京路 8 号")
        // and one left unpaid, which is no purchase
        MusicServer.db.getAsJsonArray("indents").add(MusicServer.obj("id" to "in-$id-open", "userId" to id, "payState" to 0, "kind" to "songs", "objId" to "4", "createTime" to "2026-10-09 10:00:00"))

        val screen = Host.open(MyCoatingActivity::class.java).get()
        val pager = screen.findViewById<ViewPager>(R.id.vPager)
        // Page 0 lists the VIP order, its 128.0 price shown as ¥128.00.
        Host.idleUntil { "¥128.00" in shown(screen) }
        assertTrue(shown(screen).toString(), shown(screen).containsAll(listOf("购买会员", "¥128.00")))
        pager.currentItem = 1
        Host.idleUntil { "星空下的约定" in shown(screen) }
        // Page 1 must contain one title and must not contain another, so an extra row there fails
        // even when the expected one is present.
        assertTrue(shown(screen).toString(), "星空下的约定" in shown(screen) && "转山转水" !in shown(screen))
        pager.currentItem = 3
        Host.idleUntil { "高原的风" in shown(screen) }
        pager.currentItem = 6
        Host.idleUntil { shown(screen).any { "黑胶" in it } }
        assertTrue(shown(screen).toString(), shown(screen).any { "黑胶" in it })

        pager.currentItem = 0
        Host.idleUntil(1)
        // The VIP list is the first CoatingOrderFragment in the manager, and row 0 of its
        // rvContent is the inserted VIP order.
        val vipOrders = screen.supportFragmentManager.fragments.first { it is com.valravex.music.fragment.personal.CoatingOrderFragment }
            .requireView().findViewById<RecyclerView>(R.id.rvContent)
        vipOrders.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val info = Host.follow(screen, BuyInfoActivity::class.java).get()
        // The details show the order's fields reformatted: price as 128.00, vipTime 12 as months,
        // the indentNo, payWay 1 as a payment name, and the createTime and expireTime dates joined
        // into one range.
        assertTrue(shown(info).toString(), shown(info).containsAll(listOf("128.00", "12个月", "NO${id}5", "支付宝", "2026-10-05 至 2027-10-01")))
    }

    /** A VIP order's details: the back arrow in the title bar closes them. */
    @Test
    fun theBackArrowClosesAnOrdersDetails() {
        // The bean is built in the test and passed as the order extra, so the screen opens without
        // any server order.
        val order = OrderBean().apply { indentNo = "NO-back"; price = 15.0; vipTime = 1; payWay = 1; createTime = "2026-10-05 10:00:00"; expireTime = "2026-11-05 10:00:00" }
        val info = Host.open(BuyInfoActivity::class.java, Intent().putExtra("order", order)).get()
        // isFinishing is checked right after the click, with no idle in between.
        info.findViewById<TitleView>(R.id.titleView).btnBack.performClick()
        assertTrue(info.isFinishing)
    }
}
