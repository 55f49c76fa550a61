/*
 * Checks the chart overview opened from home, the order of two whole charts, and the paid tab's
 * bestseller list under its default filter and its day filter. Orders are checked by filtering the
 * screen's texts down to known names, which keeps screen order and drops everything else. The
 * bestseller test adds a sale with the current time to the server's store before any screen opens,
 * so the lists read it on their first load.
 */
package com.valravex.music.home

import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.BestsellerActivity
import com.valravex.music.activity.home.RankListActivity
import com.valravex.music.activity.music.RankingMoreActivity
import com.valravex.music.fragment.BestsellerListFragment
import com.valravex.music.home.HomeScreens.home
import com.valravex.music.home.HomeScreens.shown
import com.valravex.music.home.HomeScreens.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import server.MusicServer
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** The rankings: the three charts from home, a whole chart, and the bestseller list of the paid tab by time. */
@RunWith(AndroidJUnit4::class)
class RankingsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun theChartsShowTheirTopSongsAndAWholeChartIsInOrder() {
        val main = home()
        tap(main.window.decorView, "排行榜")
        val charts = Host.follow(main, RankListActivity::class.java).get()
        // Waits for two names because the charts can fill at different times.
        Host.idleUntil { "酥油茶" in shown(charts) && "星空下的约定" in shown(charts) }
        assertTrue(shown(charts).toString(), shown(charts).containsAll(listOf("酥油茶", "转山转水", "星空下的约定", "格桑花开")))

        charts.findViewById<View>(R.id.rlTop2).performClick()  // the popular chart: most played first
        val popular = Host.follow(charts, RankingMoreActivity::class.java).get()
        Host.idleUntil { "酥油茶" in shown(popular) }
        val names = listOf("星空下的约定", "格桑花开", "远方的牧歌", "转山转水", "酥油茶")
        // Exact list equality checks both that all five songs are shown and that they are in this
        // order.
        assertEquals(names, shown(popular).filter { it in names })

        // Tapped on the home screen's view, so the launched chart is followed from main rather
        // than from charts.
        tap(main.window.decorView, "新歌")  // the new-song chart: newest first
        val newest = Host.follow(main, RankingMoreActivity::class.java).get()
        Host.idleUntil { "星空下的约定" in shown(newest) }
        assertEquals(listOf("酥油茶", "转山转水", "远方的牧歌", "星空下的约定", "格桑花开"), shown(newest).filter { it in names })
    }

    @Test
    fun theBestsellersCountSalesOverTheChosenTime() {
        // Formats the current time as "yyyy-MM-dd HH:mm:ss" text for the new sale record.
        val now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
        // Adds a sale of 7 for item "204" of type "3"; the expected list puts that MV first, with
        // a count of 7.
        MusicServer.db.getAsJsonArray("sales").add(MusicServer.obj("type" to "3", "fkId" to "204", "num" to 7, "time" to now))
        val main = home()
        main.findViewById<View>(R.id.tabPay).performClick()
        Host.idleUntil { "转山转水" in shown(main) }
        main.supportFragmentManager.findFragmentByTag("tag2")!!.requireView().findViewById<View>(R.id.iv_cx).performClick()
        val best = Host.follow(main, BestsellerActivity::class.java).get()
        // the first tab (all kinds), as the list it shows now
        fun allKinds() = Host.texts(best.supportFragmentManager.fragments.filterIsInstance<BestsellerListFragment>().takeLast(4).first().requireView())
        // allKinds reads the first of the last four BestsellerListFragments; takeLast keeps every
        // fragment when there are fewer than four, and first throws when there are none.
        Host.idleUntil { "高原的风" in allKinds() }
        val all = allKinds()
        // Keeps the names and the entries ending in "张" in screen order, so this checks each
        // name's count and the ranking 7, 6, 3 together.
        assertEquals(listOf("星空下的约定 MV", "7张", "酥油茶", "6张", "高原的风", "3张"), all.filter { it.endsWith("张") || it in listOf("星空下的约定 MV", "酥油茶", "高原的风") })

        best.findViewById<View>(R.id.rbDay).performClick()  // today's sales only
        Host.idleUntil { "星空下的约定 MV" in allKinds() }
        // Only the sale added above is expected to fall within today; the other two items must
        // drop out.
        assertTrue(allKinds().toString(), "酥油茶" !in allKinds() && "高原的风" !in allKinds())
    }
}
