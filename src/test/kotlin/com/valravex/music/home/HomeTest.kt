/*
 * Tests MainActivity's home tab against the server's seeded data. Tabs are switched by clicking
 * their labels, each tab's fragment is found by type, and the test waits until expected texts are
 * shown. A banner is tapped through the RecyclerView inside it, and the page it opens is followed.
 * The refresh test removes the server's "programs" entry and always puts it back, so that other
 * tests still see it.
 */
package com.valravex.music.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.WebActivity
import com.valravex.music.fragment.home.HomeMvFragment
import com.valravex.music.fragment.home.HomeRadioStationFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import server.MusicServer

/** The home tab: its recommendations, its MV and radio tabs, and a banner's jump, with the stand-in's data. */
@RunWith(AndroidJUnit4::class)
class HomeTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()

        /** Clicks the page a banner shows, as a tap on it would. */
        fun tapBanner(banner: View) {
            // Depth-first search for the first RecyclerView under the banner, which holds its
            // pages. Its child 0, the first laid-out page, is clicked; the !! fails if the banner
            // holds no RecyclerView.
            fun pages(v: View): RecyclerView? = if (v is RecyclerView) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { pages(g.getChildAt(it)) } }
            pages(banner)!!.getChildAt(0).performClick()
        }

        /**
         * Collects the shown texts of the whole window, used for all the home-screen checks.
         */
        fun shown(activity: Activity) = Host.texts(activity.window.decorView)
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun homeShowsRecommendationsItsTabsAndABannerOpensItsPage() {
        val main = Host.open(MainActivity::class.java).get()
        // Waits until three different sections show their texts before the full list is checked.
        Host.idleUntil { "雪域之光" in shown(main) && "通勤路上" in shown(main) && "夜听雪山" in shown(main) }
        val texts = shown(main)
        // hot songs, albums, MVs, radio stations, official sheets, the category row
        assertTrue(texts.toString(), texts.containsAll(listOf("格桑花开", "远方的牧歌", "雪域之光", "卓玛 |《格桑花开 MV》", "夜听雪山", "通勤路上", "排行榜", "分类")))

        main.findViewById<View>(R.id.tvMv).performClick()
        // single() also asserts that exactly one HomeMvFragment is attached after the tab click.
        val mv = main.supportFragmentManager.fragments.filterIsInstance<HomeMvFragment>().single().requireView()
        Host.idleUntil { "《牧歌 现场录制》" in Host.texts(mv) }
        assertTrue(Host.texts(mv).containsAll(listOf("《格桑花开 MV》", "《星空下的约定 MV》", "《牧歌 现场录制》")))
        mv.findViewById<View>(R.id.rb3).performClick()  // the recorded MVs only
        // The wait ends once the filter has removed an MV that was shown before.
        Host.idleUntil { "《格桑花开 MV》" !in Host.texts(mv) }
        // Only titles starting with "《" are MV names; all other texts are ignored.
        assertEquals(listOf("《牧歌 现场录制》"), Host.texts(mv).filter { it.startsWith("《") })
        assertEquals("0", mv.findViewById<TextView>(R.id.tvCommentNum).text.toString())  // its comments (none), as the MV page counts them

        main.findViewById<View>(R.id.tvRadioStation).performClick()
        val radio = main.supportFragmentManager.fragments.filterIsInstance<HomeRadioStationFragment>().single().requireView()
        Host.idleUntil { "夜听雪山" in Host.texts(radio) }
        assertTrue(Host.texts(radio).containsAll(listOf("清晨牧场", "夜听雪山")))

        main.findViewById<View>(R.id.tvRecom).performClick()
        Host.idleUntil(2)
        tapBanner(main.findViewById(R.id.bannerNext))  // the second banner: a page of the back end's
        val web = Host.follow(main, WebActivity::class.java).get()
        Host.idleUntil(2)
        assertTrue(shown(web).toString(), "雪域音乐节" in shown(web))
    }

    @Test
    fun aRefreshWithoutProgrammesEmptiesTheirList() {
        val main = Host.open(MainActivity::class.java).get()
        Host.idleUntil { "民歌里的故事 第1期" in shown(main) }
        // remove returns the removed element, which is kept so that finally can put it back even
        // if an assertion fails.
        val programs = MusicServer.db.remove("programs")
        try {
            // Pulls the recommendation refresh layout, which reloads the sections without the
            // programmes.
            Host.pull(main.findViewById(R.id.refreshRecom))
            Host.idleUntil(3) { "民歌里的故事 第1期" !in shown(main) }
            // The sheet still shown proves that the refresh emptied only the programme list and
            // not the whole page.
            assertTrue("民歌里的故事 第1期" !in shown(main) && "通勤路上" in shown(main))
        } finally {
            MusicServer.db.add("programs", programs)
        }
    }
}
