/*
 * Walks the album screens against the test server: a singer's page is opened on its album tab, an
 * album is tapped, and the album page is checked for its name, its songs and its singer.
 * Collecting is toggled through the rlCollect view and checked three ways: the activity's
 * albumData.collect, the server's collects of type "1", and which label view is shown. A second
 * test covers the refusals: with no token a collect changes nothing, and an unknown id leaves
 * albumData null and the name blank. The server starts once for the class, while providers and
 * screens are reset around each test.
 */
package com.valravex.music.catalog

import android.content.Intent
import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.catalog.Catalog.click
import com.valravex.music.catalog.Catalog.shows
import com.valravex.music.catalog.Catalog.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** Albums: from a singer's album list to the album's page, its songs and its collect. */
@RunWith(AndroidJUnit4::class)
class AlbumsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun anAlbumOpensFromTheListShowsItsSongsAndIsCollected() {
        val user = Host.signIn()
        val singer = Host.open(SingerDetailActivity::class.java, Intent().putExtra("id", "s1")).get()
        // Page 3 of the pager is the album list; setting currentItem skips the tab tap, and
        // waitFor covers the page's own load.
        singer.findViewById<ViewPager>(R.id.vPager).currentItem = 3
        assertTrue(waitFor(singer.window.decorView, "雪域之光"))
        click(singer.window.decorView, "雪域之光")
        val album = Host.follow(singer, AlbumDetailActivity::class.java).get()
        val screen = album.window.decorView
        assertTrue(waitFor(screen, "格桑花开"))
        assertTrue(shows(screen, "雪域之光") && shows(screen, "星空下的约定") && shows(screen, "卓玛"))
        album.findViewById<View>(R.id.rlCollect).performClick()
        // The tap is answered after a server round trip, so the test waits on albumData.collect
        // before reading the collects table.
        Host.idleUntil { album.albumData?.collect == 1 }
        assertEquals(listOf("101"), Catalog.collected(user, "1"))
        assertTrue(album.findViewById<View>(R.id.tvYgz).isShown)
        // opened again, the album reads back as collected; a second tap takes it back
        val again = Host.open(AlbumDetailActivity::class.java, Intent().putExtra("id", "101")).get()
        // A new activity for album 101 reads collect back from the server, so a 1 here shows the
        // state was stored, not only kept on the tapped screen.
        Host.idleUntil { again.albumData != null }
        assertEquals(1, again.albumData?.collect)
        again.findViewById<View>(R.id.rlCollect).performClick()
        Host.idleUntil { again.albumData?.collect == 0 }
        assertEquals(emptyList<String>(), Catalog.collected(user, "1"))
        assertFalse(again.findViewById<View>(R.id.tvYgz).isShown)
    }

    @Test
    fun collectNeedsASignedInUserAndAnUnknownAlbumShowsNothing() {
        Catalog.signOut()
        val album = Host.open(AlbumDetailActivity::class.java, Intent().putExtra("id", "102")).get()
        Host.idleUntil { album.albumData != null }
        album.findViewById<View>(R.id.rlCollect).performClick()
        // A refused tap gives nothing to wait on, so a fixed two-second idle gives any reply time
        // to arrive before collect is checked.
        Host.idleUntil(2)
        assertEquals(0, album.albumData?.collect)
        assertTrue(album.findViewById<View>(R.id.rlGz).isShown)

        val unknown = Host.open(AlbumDetailActivity::class.java, Intent().putExtra("id", "999")).get()
        Host.idleUntil(2)
        assertEquals(null, unknown.albumData)
        assertEquals("", unknown.findViewById<android.widget.TextView>(R.id.tvAlbumName).text.toString())
    }
}
