/*
 * Drives the home tab's "more" entries, its category row, an official sheet and the paid tab's hot
 * list through real screens, and checks what each screen shows. Every test reaches home through
 * HomeScreens.home, picks up each launched screen with Host.follow, and waits with Host.idleUntil
 * on the text or record it expects before asserting. For collecting and favourites, the collects
 * and favourites helpers read MusicServer's store directly, so a passing check proves the request
 * reached the back end and not only that the screen changed. The server starts once per class;
 * providers start before each test and screens close after it.
 */
package com.valravex.music.home

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.LoginActivity
import com.valravex.music.activity.ModeMusicListActivity
import com.valravex.music.activity.home.CateDetailActivity
import com.valravex.music.activity.home.CategoryActivity
import com.valravex.music.activity.home.HotRecommendActivity
import com.valravex.music.activity.home.MusicRecommendActivity
import com.valravex.music.activity.home.MvRecommendMoreActivity
import com.valravex.music.activity.home.OfficialSongDetailActivity
import com.valravex.music.activity.home.OfficialSongListActivity
import com.valravex.music.home.HomeScreens.loading
import com.valravex.music.home.HomeScreens.home
import com.valravex.music.home.HomeScreens.shown
import com.valravex.music.home.HomeScreens.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.MusicServer

/** The lists behind the home tab's "more" links and its category row, and the paid tab's: shown, opened, collected, added to a sheet. */
@RunWith(AndroidJUnit4::class)
class MoreListsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()

        /**
         * Clicks the view with [id] on [from] and returns that view; callers only use the click
         * and then pick up the launched screen with Host.follow.
         */
        fun open(from: Activity, id: Int): View = from.findViewById<View>(id).also { it.performClick() }
    }

    @Before
    fun providers() {
        Host.startProviders()
        SharePreUser.saveString(Constance.TOKEN.v2, "")
    }

    @After
    fun close() = Host.closeAll()

    @Test
    fun theMoreLinksOfHomeOpenTheFullLists() {
        val main = home()
        open(main, R.id.rlHotMore)
        val hot = Host.follow(main, HotRecommendActivity::class.java).get()
        Host.idleUntil { "星空下的约定" in shown(hot) }
        // Checks absence as well as presence, so a list that showed every song, "转山转水" included,
        // would fail.
        assertTrue(shown(hot).toString(), shown(hot).containsAll(listOf("格桑花开", "远方的牧歌", "星空下的约定")) && "转山转水" !in shown(hot))

        open(main, R.id.rlRecomMusic)
        val albums = Host.follow(main, MusicRecommendActivity::class.java).get()
        Host.idleUntil { "雪域之光" in shown(albums) }
        assertTrue(shown(albums).toString(), shown(albums).containsAll(listOf("星河入梦", "高原的风", "雪域之光")))

        open(main, R.id.rlMoreMv)
        val mvs = Host.follow(main, MvRecommendMoreActivity::class.java).get()
        Host.idleUntil { shown(mvs).any { "牧歌 现场录制" in it } }
        val mvNames = shown(mvs).filter { it.startsWith("《") }
        // The expected order comes from the server's own records, sorted by their createTime
        // strings descending; string order matches time order only while those strings share one
        // fixed-width, year-first format.
        val newest = MusicServer.list("mvs").sortedByDescending { it["createTime"].asString }.take(2).map { "《" + it["name"].asString + "》" }
        // Only the first two names are compared, so the order of later MVs is not tested; the
        // message lists every name found.
        assertEquals(mvNames.toString(), newest, mvNames.take(2))  // newest first
    }

    @Test
    fun aCategoryShowsItsSongsSingersAndStations() {
        val main = home()
        // The category entry is matched by its label; HomeScreens.tap climbs from the matching
        // text to the nearest parent with a click listener.
        tap(main.window.decorView, "分类")
        val cats = Host.follow(main, CategoryActivity::class.java).get()
        Host.idleUntil { "2020年代" in shown(cats) }
        assertTrue(shown(cats).toString(), shown(cats).containsAll(listOf("民谣", "流行", "2020年代")))

        tap(cats.window.decorView, "民谣")
        val folk = Host.follow(cats, CateDetailActivity::class.java).get()
        Host.idleUntil { "转山转水" in shown(folk) && "扎西" in shown(folk) }
        val texts = shown(folk)
        assertTrue(texts.toString(), texts.containsAll(listOf("民谣", "格桑花开", "转山转水", "卓玛", "扎西")) && "星空下的约定" !in texts)
        // Sets the pager page directly instead of swiping; the index is zero-based, so this is the
        // third page, and the wait below lets its list load.
        folk.findViewById<ViewPager>(R.id.vPager).currentItem = 2
        Host.idleUntil { "清晨牧场" in shown(folk) }
        // This category's stations include "清晨牧场" but not "夜听雪山", which the home radio tab does
        // list.
        assertTrue(shown(folk).toString(), "清晨牧场" in shown(folk) && "夜听雪山" !in shown(folk))
    }

    @Test
    fun anOfficialSheetShowsItsSongsAndIsCollectedAndUncollected() {
        // The signed-in user's id filters the server's collect records, so records left by other
        // users are ignored.
        val uid = Host.signIn("收藏歌单的人")["id"].asString
        val main = home()
        open(main, R.id.rlOfficialSongMore)
        val sheets = Host.follow(main, OfficialSongListActivity::class.java).get()
        Host.idleUntil { "雪域精选" in shown(sheets) }
        tap(sheets.window.decorView, "雪域精选")
        val detail = Host.follow(sheets, OfficialSongDetailActivity::class.java).get()
        Host.idleUntil { "转山转水" in shown(detail) && "雪域精选" in shown(detail) }
        assertTrue(shown(detail).toString(), shown(detail).containsAll(listOf("雪域精选", "星空下的约定", "转山转水", "格桑花开")) && "远方的牧歌" !in shown(detail))

        val collect = detail.findViewById<CheckBox>(R.id.btnCollect)
        // A fresh user starts with the sheet uncollected, and the toggle is checked from that
        // state.
        assertFalse(collect.isChecked)
        collect.performClick()
        // Waits for both the stored record and the closed loading dialog: the record alone can
        // appear before the screen has handled the response and updated the box.
        Host.idleUntil { collects(uid).isNotEmpty() && !loading() }
        // Exactly one collect, for the opened sheet; a repeated request would show up as two
        // entries.
        assertEquals(listOf("502"), collects(uid))
        assertTrue(collect.isChecked)
        collect.performClick()
        Host.idleUntil { collects(uid).isEmpty() && !loading() }
        assertFalse(collect.isChecked)
    }

    /**
     * Reads the collects array straight from the server's store and keeps the fkIds of this user's
     * entries with type "4"; an empty list means nothing is collected.
     */
    private fun collects(uid: String) = MusicServer.db.getAsJsonArray("collects")
        .map { it.asJsonObject }.filter { it["userId"].asString == uid && it["type"].asString == "4" }.map { it["fkId"].asString }

    @Test
    fun thePaidTabsHotListAddsToAndRemovesFromTheFavouriteSheet() {
        val uid = Host.signIn("偏爱歌单的人")["id"].asString
        val main = home()
        main.findViewById<View>(R.id.tabPay).performClick()
        Host.idleUntil { "转山转水" in shown(main) }
        // The paid tab's fragment is found by the tag "tag2"; the !! fails the test if that
        // fragment was never attached.
        val pay = main.supportFragmentManager.findFragmentByTag("tag2")!!.requireView()
        pay.findViewById<View>(R.id.rlOfficialSongMore).performClick()
        val list = Host.follow(main, ModeMusicListActivity::class.java).get()
        Host.idleUntil { "转山转水" in shown(list) }
        assertTrue(shown(list).toString(), shown(list).containsAll(listOf("星空下的约定", "转山转水")) && "格桑花开" !in shown(list))

        val rows = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList)
        // Finds a row among the RecyclerView's attached children by its text; first throws if that
        // row is not laid out.
        fun row(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }.first { name in Host.texts(it) }
        row("转山转水").findViewById<View>(R.id.clAdd2Sheet).performClick()
        // The same two-part wait as for collecting: the store first, then the dialog gone, before
        // the box is read.
        Host.idleUntil { favourites(uid).isNotEmpty() && !loading() }
        assertEquals(listOf("4"), favourites(uid))
        assertTrue(row("转山转水").findViewById<CheckBox>(R.id.cbStatus).isChecked)

        // read back: a new list shows it in the sheet; taking it out empties the sheet
        val again = Host.open(ModeMusicListActivity::class.java, list.intent).get()
        val rows2 = again.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvList)
        // A new screen on the same intent reads the sheet back from the server; waiting for two
        // attached rows makes sure both songs are bound before their boxes are read.
        Host.idleUntil { rows2.childCount == 2 }
        val row2 = (0 until rows2.childCount).map { rows2.getChildAt(it) }.first { "转山转水" in Host.texts(it) }
        assertTrue(row2.findViewById<CheckBox>(R.id.cbStatus).isChecked)
        // Clicking the add area of a ticked row again takes the song back out of the favourite
        // sheet.
        row2.findViewById<View>(R.id.clAdd2Sheet).performClick()
        Host.idleUntil { favourites(uid).isEmpty() && !loading() }
        assertFalse(row2.findViewById<CheckBox>(R.id.cbStatus).isChecked)
    }

    /**
     * Gathers the song ids of every sheet this user has with like = 1; if there are several such
     * sheets, their ids are merged into one list.
     */
    private fun favourites(uid: String) = MusicServer.list("userSheets")
        .filter { it["userId"].asString == uid && it["like"].asInt == 1 }.flatMap { it["musicIds"].asJsonArray.map { id -> id.asString } }

    @Test
    fun signedOutCollectingAsksToSignIn() {
        val main = home()
        open(main, R.id.rlOfficialSongMore)
        val sheets = Host.follow(main, OfficialSongListActivity::class.java).get()
        Host.idleUntil { "通勤路上" in shown(sheets) }
        tap(sheets.window.decorView, "通勤路上")
        val detail = Host.follow(sheets, OfficialSongDetailActivity::class.java).get()
        Host.idleUntil { "远方的牧歌" in shown(detail) }
        detail.findViewById<View>(R.id.btnCollect).performClick()
        // Checked right after the click with no idle, so the sign-in screen must already be
        // queued; the safe-call chain turns a missing launch into a null mismatch instead of an
        // exception.
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity?.component?.className)
    }
}
