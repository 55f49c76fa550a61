/*
 * Exercises the musician screens against the test server, using rows each test inserts itself: a
 * musician linked to the signed-in user, three revenues and one approved withdrawal. The first
 * test walks from the centre through its date filter, the waiting-payment row, the bill, the
 * withdrawal record and the works pager. The second submits withdrawals above and within the
 * balance and then reads what the server stored. Every id is built from the user's id, so one
 * test's rows never mix with another's.
 */
package com.valravex.music.shop

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.BarChart
import com.google.gson.JsonObject
import com.norvino.baselib.custom.TitleView
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.musician.BillActivity
import com.valravex.music.activity.musician.MusicianActivity
import com.valravex.music.activity.musician.MyWorksActivity
import com.valravex.music.activity.musician.WithdrawalActivity
import com.valravex.music.activity.musician.WithdrawalRecordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import server.MusicServer
import java.text.SimpleDateFormat
import java.util.Date

/** The musician centre: income chart and its dates, money waiting to be taken, the bill, withdrawals and the works. */
@RunWith(AndroidJUnit4::class)
class MusicianTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** A signed-in user who is the musician of singer s1 (卓玛), with income and one approved withdrawal: the test's own data. */
    private fun musician(): JsonObject {
        val user = Host.signIn("音乐人")
        // The musician id is derived from the user id. Revenues and withdrawals point to it
        // through musicianId, and the second test rebuilds it the same way to filter the server's
        // lists.
        val m = "m-" + user["id"].asString
        MusicServer.db.getAsJsonArray("musicians").add(MusicServer.obj("id" to m, "userId" to user["id"].asString, "singerId" to "s1",
            "name" to "卓玛", "headImg" to "{base}files/s1.png", "balance" to 300.0, "mchId" to "1900000109"))
        // Today's date in yyyy-MM-dd, so the third revenue falls on the day the test runs; the
        // date-filter step depends on this.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        // Revenue i gets price 10 + i and priceType i % 2. That gives two revenues on 2026-11-02
        // (10 and 11) and one today (12), so the chart has two bars of 21 and 12.
        listOf(Triple("星空下的约定", 0, "2026-11-02"), Triple("高原的风", 1, "2026-11-02"), Triple("格桑花开 MV", 2, today)).forEachIndexed { i, (name, type, day) ->
            MusicServer.db.getAsJsonArray("revenues").add(MusicServer.obj("id" to "$m-r$i", "musicianId" to m, "name" to name, "type" to type,
                "priceType" to i % 2, "price" to 10.0 + i, "createTime" to "$day 10:00:00"))
        }
        // The withdrawal is 200 with 198 received and a 2.00 fee. The centre's waiting line shows
        // the 198 and the record screen shows the 200.
        MusicServer.db.getAsJsonArray("withdrawals").add(MusicServer.obj("id" to "$m-w1", "musicianId" to m, "price" to 200.0, "actualReceived" to 198.0,
            "proceduresFee" to "2.00", "withdrawalPlatform" to "0", "name" to "卓玛", "auditState" to "1", "packageInfo" to "pkg-$m", "createTime" to "2026-11-05 09:00:00"))
        return user
    }

    /**
     * Opens the date picker behind the given view and accepts its preset value with the positive
     * button. It idles after each step so the dialog and then the screen can update.
     */
    private fun pickDate(screen: MusicianActivity, id: Int) {
        screen.findViewById<View>(id).performClick()
        Host.idleUntil(1)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.idleUntil(1)
    }

    @Test
    fun theCentreShowsIncomeByDayWaitingMoneyTheBillWithdrawalsAndWorks() {
        musician()
        val screen = Host.open(MusicianActivity::class.java).get()
        val chart = screen.findViewById<BarChart>(R.id.chart)
        // All three conditions are awaited together so the assertions below never run against a
        // half-filled screen.
        Host.idleUntil { chart.data.dataSets[0].entries.size == 2 && "卓玛" in shown(screen) && "您有1笔¥198.00的款项正在等待收款" in shown(screen) }
        assertTrue(shown(screen).toString(), shown(screen).containsAll(listOf("卓玛", "余额：300.00", "您有1笔¥198.00的款项正在等待收款")))
        assertEquals(listOf(21f, 12f), chart.data.dataSets[0].entries.map { it.y })  // 2026-11-02: 10 + 11; today: 12
        // Bar index 0 is labelled with the day that holds the two summed revenues.
        assertEquals("2026-11-02", chart.xAxis.valueFormatter.getFormattedValue(0f))

        pickDate(screen, R.id.tvStartTime)  // today
        pickDate(screen, R.id.tvEndTime)
        // With both ends set to today only the third revenue is left, so the search redraws a
        // single bar of 12.
        screen.findViewById<View>(R.id.btnSearch).performClick()
        Host.idleUntil { chart.data.dataSets[0].entries.size == 1 }
        assertEquals(listOf(12f), chart.data.dataSets[0].entries.map { it.y })

        // taking the money goes to WeChat, which is not on this device: it stays waiting
        val confirm = screen.findViewById<RecyclerView>(R.id.rvList).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnConfirm)
        confirm.performClick()
        // The confirm button opens a dialog, and its tv_sure button is what starts the take-money
        // step.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil(1)
        assertTrue("您有1笔¥198.00的款项正在等待收款" in shown(screen))

        screen.findViewById<View>(R.id.btnBill).performClick()
        val bill = Host.follow(screen, BillActivity::class.java).get()
        Host.idleUntil { "格桑花开 MV" in shown(bill) }
        // Each revenue is listed by name with a plus-signed, two-decimal amount: the same 10, 11
        // and 12 inserted above.
        assertTrue(shown(bill).toString(), shown(bill).containsAll(listOf("格桑花开 MV", "+12.00", "星空下的约定", "+10.00", "高原的风", "+11.00")))

        // The title bar's right text opens the withdrawal screen. That screen's own right text
        // opens the record list, where the inserted 200 withdrawal must show as succeeded.
        screen.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        val withdrawal = Host.follow(screen, WithdrawalActivity::class.java).get()
        withdrawal.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        val record = Host.follow(withdrawal, WithdrawalRecordActivity::class.java).get()
        Host.idleUntil { "提现金额：200.00" in shown(record) }
        assertTrue(shown(record).toString(), shown(record).containsAll(listOf("提现金额：200.00", "提现成功")))

        screen.findViewById<View>(R.id.tvMyWorks).performClick()
        val works = Host.follow(screen, MyWorksActivity::class.java).get()
        Host.idleUntil { shown(works).any { it.endsWith("首 付费/VIP 歌曲") } && "星空下的约定" in shown(works) }
        // The count is matched by pattern rather than a fixed number, so any count from 1 up
        // passes alongside the two titles.
        assertTrue(shown(works).toString(), shown(works).any { Regex("[1-9]\\d*首 付费/VIP 歌曲").matches(it) } && shown(works).containsAll(listOf("星空下的约定", "格桑花开")))
        val pager = works.findViewById<ViewPager>(R.id.vPager)
        // Setting currentItem switches the pager page directly, and each page is awaited by one
        // title it should list.
        pager.currentItem = 1
        Host.idleUntil { "格桑花开 MV" in shown(works) }
        pager.currentItem = 2
        Host.idleUntil { "雪域之光" in shown(works) }
        assertTrue(shown(works).toString(), "雪域之光" in shown(works))
    }

    @Test
    fun aWithdrawalAboveTheBalanceIsRefusedAndOneWithinItIsAuditedFromTheBalance() {
        val user = musician()
        val m = "m-" + user["id"].asString
        val screen = Host.open(WithdrawalActivity::class.java).get()
        // Waits for the 300 balance to show before typing, so the checks below run against the
        // loaded balance.
        Host.idleUntil { shown(screen).any { "300.00" in it } }
        screen.findViewById<EditText>(R.id.etPrice).setText("500")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        Host.idleUntil(1)
        // 500 is above the 300 balance, so this musician still has only the withdrawal musician()
        // inserted.
        assertEquals(1, MusicServer.list("withdrawals").count { it["musicianId"].asString == m })

        // within the balance: Alipay, name and account, then it waits for audit and the balance goes down
        screen.findViewById<EditText>(R.id.etPrice).setText("120.5")
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        // btnZfb in the first dialog leads to a second dialog for name and account; the stored
        // request later has withdrawalPlatform 1.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnZfb).performClick()
        // The latest dialog is now the account dialog. It is held in a variable so both Complete
        // taps go to the same one.
        val account = ShadowDialog.getLatestDialog()
        account.findViewById<View>(R.id.btnComplete).performClick()  // no name: stays
        Host.idleUntil(1)
        assertEquals(1, MusicServer.list("withdrawals").count { it["musicianId"].asString == m })
        account.findViewById<EditText>(R.id.etName).setText("卓玛")
        account.findViewById<EditText>(R.id.editAccount).setText("zhuoma@example.com")
        account.findViewById<View>(R.id.btnComplete).performClick()
        Host.idleUntil { screen.isFinishing }
        // Only the new request has auditState 0, which separates it from the inserted approved
        // withdrawal.
        val asked = MusicServer.list("withdrawals").single { it["musicianId"].asString == m && it["auditState"].asString == "0" }
        // Formatting the price to two decimals makes 120.5 compare as 120.50, whatever number form
        // the server stored.
        assertEquals(listOf("120.50", "1", "zhuoma@example.com"), listOf("%.2f".format(asked["price"].asDouble), asked["withdrawalPlatform"].asString, asked["account"].asString))
        // The balance drops once the request is stored: 300 - 120.5 = 179.5, compared within 0.001
        // because it is a double.
        assertEquals(179.5, MusicServer.list("musicians").single { it["id"].asString == m }["balance"].asDouble, 0.001)
    }
}
