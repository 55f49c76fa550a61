package com.valravex.music.shop

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.BaseActivity
import com.valravex.music.activity.BestsellerActivity
import com.valravex.music.activity.home.RankListActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.personal.MyCoatingActivity
import com.valravex.music.fragment.BestsellerListFragment
import com.valravex.music.utils.PlayObjUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.MusicServer

/** Buying a single work (a song) from the paid tab's bestseller list: the order made, closed when the payment answers unpaid,
 *  and the song playable and listed under My purchases once the test itself gives the paid answer. */
@RunWith(AndroidJUnit4::class)
class BuyWorkTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** The view showing [text] (shown), or null. */
    private fun find(v: View, text: String): View? = when {
        // Only views on screen match, so the same text on an off-screen page or hidden view is
        // skipped.
        v is TextView && v.text.toString() == text && v.isShown -> v
        // Depth-first in child order, so the first match in layout order wins.
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Taps the list item that shows [text], as a user would. */
    private fun tap(root: View, text: String) {
        var v: View? = find(root, text) ?: error("no \"$text\" on screen: ${Host.texts(root)}")
        // The text is often in a child of the clickable row, so climb to the nearest ancestor with
        // a click listener.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        // If no ancestor has a listener, v ends as null and the test fails here.
        v!!.performClick()
    }

    /** The buy dialog (DialogManager.showBuy3), when it is up. */
    private fun buyDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tvBuy) != null }

    /** The pay-way popup (PopupPayMent) the buy dialog opened: WeChat (0) or Alipay (1) chosen. */
    private fun payWith(way: Int) {
        val popup = shadowOf(ApplicationProvider.getApplicationContext<Application>()).latestPopupWindow
        row(popup.contentView.findViewById(R.id.rvShare), way).performClick()
    }

    /** The paid tab's bestseller list, its first tab (all kinds), with the song 酥油茶 (a paid song, 2.00) on it. */
    private fun bestsellers(): Pair<BestsellerActivity, View> {
        val main = Host.open(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tabPay).performClick()
        // This text being shown means the paid tab's content has loaded; iv_cx is not tapped
        // before then.
        Host.idleUntil { "转山转水" in shown(main) }
        main.supportFragmentManager.findFragmentByTag("tag2")!!.requireView().findViewById<View>(R.id.iv_cx).performClick()
        val best = Host.follow(main, BestsellerActivity::class.java).get()
        // The first of the last four list fragments is taken as the first (all kinds) tab. It is
        // re-read on each poll because the fragment's view may not exist yet.
        fun list() = best.supportFragmentManager.fragments.filterIsInstance<BestsellerListFragment>().takeLast(4).first().requireView()
        Host.idleUntil { find(list(), "酥油茶") != null }
        return best to list()
    }

    /** Taps 酥油茶's buy button on the list and buys in the dialog that comes up. */
    private fun buySong(list: View) {
        var row = find(list, "酥油茶")!!
        // The song's text sits inside the row that holds tvBuy. If no ancestor holds it, the cast
        // fails at the root.
        while (row.findViewById<View>(R.id.tvBuy) == null) row = row.parent as View
        row.findViewById<View>(R.id.tvBuy).performClick()
        Host.idleUntil(1)
        val dialog = buyDialog()!!
        assertTrue(dialog.findViewById<TextView>(R.id.tvTitle).text.toString().endsWith("《酥油茶》"))
        // 酥油茶 costs 2.00, matching the price stored on the order below.
        assertEquals("价格：¥2.00", dialog.findViewById<TextView>(R.id.tvPrice).text.toString())
        dialog.findViewById<View>(R.id.tvBuy).performClick()
        Host.idleUntil(1)
    }

    /** The song tapped in the charts: it opens (to play) only once it may be played; else the buy dialog is offered ("buy"). */
    private fun tapInCharts(): String? {
        val charts = Host.open(RankListActivity::class.java).get()
        Host.idleUntil { find(charts.window.decorView, "酥油茶") != null }
        // Drain earlier starts so the check below sees only what this tap starts.
        while (shadowOf(charts).nextStartedActivity != null) Unit
        tap(charts.window.decorView, "酥油茶")
        // Stops at whichever comes first: a started screen or the buy dialog.
        Host.idleUntil(5) { shadowOf(charts).peekNextStartedActivity() != null || buyDialog() != null }
        // Closing the dialog makes buyDialog() return null on the next call, so stale dialogs are
        // not counted.
        val offered = buyDialog()?.also { it.findViewById<View>(R.id.imgClose).performClick() } != null
        // Gives "class:id" for an opened screen, "buy" when only the dialog came up, and null when
        // neither happened.
        return shadowOf(charts).nextStartedActivity?.let { it.component!!.className + ":" + it.extras!!.getString("id") } ?: "buy".takeIf { offered }
    }

    @Test
    fun aSongIsBoughtTheUnpaidOrderClosedAndOncePaidItPlaysAndIsListed() {
        val user = Host.signIn("单曲买家")
        val (_, list) = bestsellers()

        // Alipay: the order is made for the song, the payment answers unpaid, the app closes the order
        BaseActivity.createOrderId = ""
        buySong(list)
        payWith(1)
        // An empty order list after an id was set means the order was made and then closed.
        Host.idleUntil(30) { BaseActivity.createOrderId.isNotEmpty() && orders("indents", user).isEmpty() }
        assertTrue(BaseActivity.createOrderId, BaseActivity.createOrderId.startsWith("in"))
        assertEquals(BaseActivity.ORDER_FAIL_TYPE_FF, BaseActivity.orderType)
        assertEquals(listOf<JsonObject>(), orders("indents", user))
        assertEquals("buy", tapInCharts())  // still not to be played: the buy dialog instead

        // WeChat: the order is made and stays unpaid (no WeChat answers here)
        buySong(list)
        payWith(0)
        Host.idleUntil { orders("indents", user).isNotEmpty() }
        val order = orders("indents", user).single()
        // WeChat, chosen as popup row 0, is stored as payWay "2". The price 2.00 reads back as
        // "2.0", and payState 0 means unpaid.
        assertEquals(listOf("songs", "5", "2.0", "2", "0"), listOf("kind", "objId", "price", "payWay", "payState").map { order[it].asString })
        assertEquals("buy", tapInCharts())

        // The paid answer, given by this test only: the back end's payment notice marks the order paid and the song bought,
        // and Alipay's success status leaves the order alone
        order.addProperty("payState", 1)
        user.add("bought", JsonArray().apply { add("5") })
        // Points the result handler at the WeChat order rather than the closed Alipay one.
        BaseActivity.createOrderId = order["id"].asString
        // Status 9000 is Alipay's success code; the order must stay paid afterwards.
        PlayObjUtils.aliPayResult("resultStatus={9000};memo={};result={}")
        Host.idleUntil(2)
        assertEquals(1, orders("indents", user).single()["payState"].asInt)
        assertEquals(MusicDetailActivity::class.java.name + ":5", tapInCharts())

        val mine = Host.open(MyCoatingActivity::class.java).get()
        // Bought songs are on the second page.
        mine.findViewById<ViewPager>(R.id.vPager).currentItem = 1
        Host.idleUntil { "酥油茶" in shown(mine) }
        assertTrue(shown(mine).toString(), "酥油茶" in shown(mine))
    }
}
