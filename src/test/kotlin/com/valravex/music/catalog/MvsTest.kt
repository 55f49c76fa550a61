/*
 * Checks the two ways into an MV page, from the recommended list and from a singer's MV grid, then
 * tests one MV's page in depth. Comments are posted straight through commentRoutes so the page's
 * comment count has a known value. The play count is read from the server before and after the
 * player's start button is pressed. Collect is tapped by its label text and read back by a fresh
 * MvActivity. The second test opens VideoActivity with a path string and only waits for the player
 * to run.
 */
package com.valravex.music.catalog

import android.content.Intent
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.VideoActivity
import com.valravex.music.activity.home.MvRecommendMoreActivity
import com.valravex.music.activity.mv.MvActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.catalog.Catalog.click
import com.valravex.music.catalog.Catalog.shows
import com.valravex.music.catalog.Catalog.waitFor
import com.valravex.music.custom.MyStandardGSYVideoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import server.MusicServer
import server.commentRoutes

/** MVs: a singer's MV grid to the MV page, its video in the player, play count, collect and comment count. */
@RunWith(AndroidJUnit4::class)
class MvsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun anMvOpensPlaysCountsAndIsCollected() {
        val user = Host.signIn()
        // the recommended MV list (MvListAdapter) opens an MV
        val more = Host.open(MvRecommendMoreActivity::class.java).get()
        assertTrue(waitFor(more.window.decorView, "《那曲的月亮 MV》"))
        click(more.window.decorView, "《那曲的月亮 MV》")
        val fromList = Host.follow(more, MvActivity::class.java).get()
        assertTrue(waitFor(fromList.window.decorView, "央金 |《那曲的月亮 MV》"))
        // a singer's MV grid (MvGridListAdapter) opens an MV
        val singer = Host.open(SingerDetailActivity::class.java, Intent().putExtra("id", "s1")).get()
        // Page 2 of the singer's pager is the MV grid.
        singer.findViewById<ViewPager>(R.id.vPager).currentItem = 2
        assertTrue(waitFor(singer.window.decorView, "格桑花开 MV"))
        click(singer.window.decorView, "格桑花开 MV")
        val mv = Host.follow(singer, MvActivity::class.java).get()
        assertTrue(waitFor(mv.window.decorView, "卓玛 |《格桑花开 MV》"))
        // The expected recommendation is read from the server's MV list, skipping id 201, so the
        // check follows whatever the seed holds.
        assertTrue(shows(mv.window.decorView, MusicServer.list("mvs").first { it["id"].asString != "201" }["name"].asString))  // its recommendations

        // Comments of type "1" on fkId 202 go in through the server's routes as the signed-in
        // user, so the page must show a count of 2.
        repeat(2) { commentRoutes("app/comments/3/saveMoment", mapOf("type" to "1", "fkId" to "202", "content" to "好听"), user) }  // two comments on it
        val other = Host.open(MvActivity::class.java, Intent().putExtra("id", "202")).get()
        val screen = other.window.decorView
        assertTrue(waitFor(screen, "央金 |《那曲的月亮 MV》"))
        assertEquals("2", other.findViewById<TextView>(R.id.tvEvaluateMore).text.toString())
        // the video is handed to the player; starting it counts one play
        val player = other.findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer)
        Host.idleUntil { other.videoUrl.isNotEmpty() }
        assertTrue(other.videoUrl.endsWith("files/mv202.mp4"))
        // The count is read before the tap so the check is relative: exactly one more after
        // starting, whatever number the seed began with.
        val before = Catalog.item("mvs", "202")["playNum"].asInt
        player.startButton.performClick()
        Host.idleUntil { Catalog.item("mvs", "202")["playNum"].asInt > before }
        assertEquals(before + 1, Catalog.item("mvs", "202")["playNum"].asInt)
        Host.idleUntil { player.isPlaying }  // the video is prepared after the count is sent
        assertTrue(player.isPlaying)
        // collect, read back by the next open
        click(screen, other.getString(R.string.tips_collect))
        assertTrue(waitFor(screen, other.getString(R.string.tips_collected)))
        assertEquals(listOf("202"), Catalog.collected(user, "0"))
        val again = Host.open(MvActivity::class.java, Intent().putExtra("id", "202")).get()
        Host.idleUntil { again.music != null }
        assertEquals(1, again.music?.collect)
    }

    @Test
    fun aVideoPlaysFromItsPath() {
        // The path is a video URL and an image URL joined by a comma, both built on the server's
        // root.
        val path = MusicServer.root + "files/mv202.mp4," + MusicServer.root + "files/mv202.png"
        val video = Host.open(VideoActivity::class.java, Intent().putExtra("path", path)).get()
        val player = video.findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer)
        Host.idleUntil { player.isPlaying }
        assertTrue(player.isPlaying)
    }
}
