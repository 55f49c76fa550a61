/*
 * Opens the main screen on the paid tab, checks that its VIP song, MV and album lists show the
 * expected names, and checks that tapping a VIP song as a user without VIP starts no screen.
 * payTab is the shared entry point: it clicks the tab and waits until the song fragment has a view
 * showing a known song. That way later lookups can call requireView safely. Each list gets its own
 * wait, because each loads separately.
 */
package com.valravex.music.home

import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.fragment.vip.VipAlbumFragment
import com.valravex.music.fragment.vip.VipMusicFragment
import com.valravex.music.fragment.vip.VipMvFragment
import com.valravex.music.home.HomeScreens.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The paid-music tab: its VIP songs, MVs and albums, and the VIP check on a VIP song. */
@RunWith(AndroidJUnit4::class)
class PaidTabTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() {
        Host.closeAll()
        SharePreUser.saveString(Constance.TOKEN.v2, "")
    }

    private fun payTab(): MainActivity {
        val main = Host.open(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tabPay).performClick()
        // Tests it.view before calling requireView, which throws while a fragment has no view; any
        // covers the other fragments the manager holds.
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is VipMusicFragment && it.view != null && "转山转水" in Host.texts(it.requireView()) } }
        return main
    }

    @Test
    fun thePaidTabListsVipSongsMvsAndAlbums() {
        val main = payTab()
        val fragments = main.supportFragmentManager.fragments
        // single fails if the tab holds no VipMusicFragment or more than one.
        val songs = fragments.filterIsInstance<VipMusicFragment>().single().requireView()
        assertTrue(Host.texts(songs).toString(), Host.texts(songs).containsAll(listOf("星空下的约定", "转山转水")) && "格桑花开" !in Host.texts(songs))
        val mvs = fragments.filterIsInstance<VipMvFragment>().single().requireView()
        // The MV list loads by itself, so it gets its own wait even though the songs are already
        // shown.
        Host.idleUntil { "《星空下的约定 MV》" in Host.texts(mvs) }
        assertTrue(Host.texts(mvs).toString(), "《格桑花开 MV》" !in Host.texts(mvs))

        // Index 2 is the pager's third page; the album fragment is looked up only after this, with
        // the same view-exists check.
        main.supportFragmentManager.findFragmentByTag("tag2")!!.requireView().findViewById<ViewPager>(R.id.vPager).currentItem = 2
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is VipAlbumFragment && it.view != null && "星河入梦" in Host.texts(it.requireView()) } }
        val albums = main.supportFragmentManager.fragments.filterIsInstance<VipAlbumFragment>().single().requireView()
        assertTrue(Host.texts(albums).toString(), "星河入梦" in Host.texts(albums) && "雪域之光" !in Host.texts(albums))
    }

    @Test
    fun aVipSongDoesNotOpenForAUserWithoutVip() {
        Host.signIn("没有会员的人")["id"].asString
        val main = payTab()
        val songs = main.supportFragmentManager.fragments.filterIsInstance<VipMusicFragment>().single().requireView()
        // Drains every activity start already recorded, so the null check below sees only what the
        // tap starts.
        while (shadowOf(main).nextStartedActivity != null) Unit
        tap(songs, "星空下的约定")
        // A plain idle rather than a condition, because the expected outcome is that nothing
        // happens, and no condition could wait for that.
        Host.idleUntil(3)
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
