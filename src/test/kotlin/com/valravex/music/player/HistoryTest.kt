/*
 * Checks the recently played screen against DBRecentlyUtils. Two songs played through
 * PlayerManager, plus an MV row put directly, should fill the song and MV tabs. A long press with
 * a confirm removes the MV, and the clear button empties the songs. A second test seeds eleven
 * album rows and checks that the albums tab shows ten before loading more.
 */
package com.valravex.music.player

import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.personal.RecentlyPlayedActivity
import com.valravex.music.bean.Music
import com.valravex.music.db.DBRecentlyUtils
import com.valravex.music.fragment.personal.HistoryAlbumFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** Recently played: the songs the player played and the MVs watched, listed by RecentlyPlayedActivity, removed and cleared. */
@RunWith(AndroidJUnit4::class)
class HistoryTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * Taps tv_sure on the most recent dialog, so it must follow the action that opens one; with no
     * dialog shown, the cast of null fails.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.tv_sure).performClick()

    @Test
    fun playedSongsAndWatchedMvsAreListedRemovedAndCleared() {
        PlayerKit.bindPlayer()
        PlayQueueLoader.resetQueue(PlayerKit.songs())
        PlayerManager.play(0)
        Host.idleUntil { PlayerManager.isPlaying() }
        PlayerManager.next()
        // Waits until 1402 is both current and playing, so both songs have been recorded before
        // the screen reads them.
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == 1402L && PlayerManager.isPlaying() }
        // what MvActivity keeps when an MV starts
        DBRecentlyUtils.put(Music().apply { id = 1490; name = "经幡MV"; singerName = "央金"; createTime = "2025-05-01"; playNum = "3" }, 2)

        val history = Host.open(RecentlyPlayedActivity::class.java).get()
        Host.idleUntil { Host.texts(history.window.decorView).containsAll(listOf("雪山下的歌", "牧场晨曲")) }
        val songs = Host.texts(history.window.decorView)
        // The later song's name must come before the earlier one's in view order. indexOf gives -1
        // for a missing name, which falls outside the range and fails.
        assertTrue(songs.toString(), songs.indexOf("牧场晨曲") in 0 until songs.indexOf("雪山下的歌"))  // the last played first

        // the MV tab; a long press removes one
        val pager = history.findViewById<ViewPager>(R.id.vPager)
        // Page 1 is the MV tab, matching the type 2 the MV row was put with.
        pager.currentItem = 1
        Host.idleUntil { "经幡MV" in Host.texts(history.window.decorView) }
        assertTrue("经幡MV" in Host.texts(history.window.decorView))
        val mvs = history.findViewById<RecyclerView>(R.id.rvMusicMv)
        PlayerKit.item(mvs, 0).findViewById<View>(R.id.linMV).performLongClick()
        confirm()
        Host.idleUntil { "经幡MV" !in Host.texts(history.window.decorView) }
        // Checks the database as well as the screen: no type "2" row for 1490 may remain.
        assertTrue(DBRecentlyUtils.queryAll(0, "2").none { it.musicId == 1490L })

        // the songs tab: "clear" empties the songs played
        pager.currentItem = 0
        // Idles the main looper so the switch back to page 0 finishes before the clear button is
        // tapped.
        PlayerKit.idle()
        history.findViewById<View>(R.id.btnRightImg).performClick()
        confirm()
        Host.idleUntil { "雪山下的歌" !in Host.texts(history.window.decorView) }
        // Type "1" holds the played songs; after clearing, the query returns an empty list.
        assertEquals(emptyList<Any>(), DBRecentlyUtils.queryAll(0, "1"))
        assertFalse("牧场晨曲" in Host.texts(history.window.decorView))
    }

    /** Eleven albums played lately: the albums tab lists ten, and loading more (a pull up) shows the eleventh. */
    @Test
    fun theEleventhRecentAlbumShowsOnLoadMore() {
        // Empties type "3" first so that exactly the eleven rows put below exist: ten on the first
        // page and one more after loading.
        DBRecentlyUtils.removeAll("3")
        (1..11).forEach { DBRecentlyUtils.put(Music().apply { id = 1700L + it; name = "最近专辑$it"; singerName = "央金" }, 3) }  // what an album's page keeps
        val history = Host.open(RecentlyPlayedActivity::class.java).get()
        history.findViewById<ViewPager>(R.id.vPager).currentItem = 2
        // Waits until the pager has created the albums fragment's view, since requireView below
        // throws without one.
        Host.idleUntil { history.supportFragmentManager.fragments.any { it is HistoryAlbumFragment && it.view != null } }
        val albums = history.supportFragmentManager.fragments.filterIsInstance<HistoryAlbumFragment>().single().requireView()
        val list = albums.findViewById<RecyclerView>(R.id.rvAlbum)
        assertEquals(10, list.adapter!!.itemCount)
        val refresh = albums.findViewById<SmartRefreshLayout>(R.id.refreshAlbum)
        // Pulls up rather than down, which loads more instead of refreshing; the count then goes
        // from 10 to 11.
        Host.pull(refresh, down = false)
        assertEquals(11, list.adapter!!.itemCount)
    }
}
