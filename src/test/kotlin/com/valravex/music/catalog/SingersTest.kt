/*
 * Exercises the singer screens: the filtered singer list, a singer's page with its follow and
 * tabs, the background upload reached from a singer's own page, and the refusals. Follow state is
 * read both from singerBean.follow and from the signed-in user's followSingers on the server. The
 * upload test builds its own singer row linked to a VIP user and drives the picker through
 * Robolectric's dialog and activity-result shadows. It then checks that the server received the
 * bytes and that the singer page reads the new cover back after a pause and resume.
 */
package com.valravex.music.catalog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valravex.music.MyApp
import com.valravex.music.activity.NewPersonaActivity
import com.valravex.music.bean.UserBean
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.MusicServer
import java.io.File
import java.util.Base64
import java.util.UUID
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.activity.singer.SingerListActivity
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

/** Singers: the list by style, year and group; a singer's page, its follow and its tabs. */
@RunWith(AndroidJUnit4::class)
class SingersTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun theSingerListFiltersByStyleAndGroup() {
        val screen = Host.open(SingerListActivity::class.java).get().window.decorView
        assertTrue(waitFor(screen, "次仁乐队"))
        click(screen, "民谣")
        // The style filter alone drops the band but keeps both singers of that style.
        Host.idleUntil { !shows(screen, "次仁乐队") }
        assertTrue(shows(screen, "央金") && shows(screen, "多吉"))
        assertFalse(shows(screen, "次仁乐队"))
        click(screen, "男")
        // The second filter applies on top of the first, leaving only one singer.
        Host.idleUntil { !shows(screen, "央金") }
        assertTrue(shows(screen, "多吉"))
        assertFalse(shows(screen, "央金"))
    }

    /**
     * The userid extra defaults to an empty string for singers opened without a user behind them.
     */
    private fun openSinger(id: String, userId: String = ""): SingerDetailActivity =
        Host.open(SingerDetailActivity::class.java, Intent().putExtra("id", id).putExtra("userid", userId)).get()

    @Test
    fun aSingerIsFollowedAndShowsItsSongsAlbumsMvsAndSimilarSingers() {
        val user = Host.signIn()
        val singer = openSinger("s3", "su3")
        val screen = singer.window.decorView
        assertTrue(waitFor(screen, "央金"))
        assertTrue(shows(screen, "粉丝 12"))
        // imgGz is the follow control; the follow is recorded under the user id su3 passed as
        // userid, not under the singer id s3.
        singer.findViewById<android.view.View>(R.id.imgGz).performClick()
        Host.idleUntil { singer.singerBean?.follow == 1 }
        assertEquals(1, singer.singerBean?.follow)
        assertEquals(listOf("su3"), user.getAsJsonArray("followSingers").map { it.asString })
        // the details tab: similar singers (sharing a style), one tap opens that singer
        singer.findViewById<ViewPager>(R.id.vPager).currentItem = 4
        assertTrue(waitFor(screen, "多吉"))
        click(screen, "多吉")
        val next = Host.follow(singer, SingerDetailActivity::class.java).get()
        assertTrue(waitFor(next.window.decorView, "粉丝 40"))

        // a singer's songs, albums and MVs
        val zhuoma = openSinger("s1")
        val pages = zhuoma.findViewById<ViewPager>(R.id.vPager)
        assertTrue(waitFor(zhuoma.window.decorView, "格桑花开"))
        assertTrue(shows(zhuoma.window.decorView, "星空下的约定"))
        pages.currentItem = 2
        assertTrue(waitFor(zhuoma.window.decorView, "格桑花开 MV"))
        pages.currentItem = 3
        assertTrue(waitFor(zhuoma.window.decorView, "雪域之光"))
    }

    @Test
    fun aSingerChangesTheBackgroundOfTheirPageWithAnUpload() {
        // a VIP user who is a singer, as the app holds them after getUserInfo
        val user = Host.signIn("歌手本人").also { it.addProperty("vip", 1) }
        // A random id keeps this singer row apart from the seed and from other tests using the
        // same server.
        val id = "s-" + UUID.randomUUID()
        MusicServer.db.getAsJsonArray("singers").add(MusicServer.obj("id" to id, "userId" to user["id"].asString, "name" to "新人歌手", "letter" to "X"))
        // The app's user bean is set directly so the page sees a VIP singer; it is cleared at the
        // end of the test.
        MyApp.setUserBean(Gson().fromJson(user, UserBean::class.java))
        // The controller is kept, not only the activity, so the page can be paused and resumed
        // later.
        val page = Host.open(SingerDetailActivity::class.java, Intent().putExtra("id", id))
        val singer = page.get()
        assertTrue(waitFor(singer.window.decorView, "新人歌手"))
        singer.findViewById<android.view.View>(R.id.btnpersona).performClick()
        val persona = Host.follow(singer, NewPersonaActivity::class.java).get()
        Host.idleUntil(2)
        persona.findViewById<RecyclerView>(R.id.rvMyBgList).getChildAt(0).findViewById<android.view.View>(R.id.linContent).performClick()
        // the picker: its source dialog, then the system picker hands back the image
        Host.idleUntil(3) { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // Robolectric does not launch the system picker; the test waits for the request and
        // answers it with a file URI of its own.
        Host.idleUntil(3) { shadowOf(persona).peekNextStartedActivityForResult() != null }
        // The picked image is a temp file holding the bytes stored under blankPng in the server's
        // data.
        val picked = File.createTempFile("background", ".png").apply { writeBytes(Base64.getDecoder().decode(MusicServer.db["blankPng"].asString)) }
        shadowOf(persona).receiveResult(shadowOf(persona).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The persona screen finishing marks the upload and save as returned.
        Host.idleUntil(15) { persona.isFinishing }
        val cover = Catalog.item("singers", id)["cover"].asString
        // The part of the cover URL after the media prefix is the upload's key, and the bytes
        // stored under it must be non-empty.
        assertTrue(MusicServer.uploads.getValue(cover.substringAfter("https://media.example/")).isNotEmpty())
        // back on the singer's page, the new background is read back
        page.pause().resume()
        Host.idleUntil { singer.singerBean?.cover == cover }
        assertEquals(cover, singer.singerBean?.cover)
        MyApp.setUserBean(null)
    }

    @Test
    fun followNeedsASignedInUserAndAKnownSinger() {
        Catalog.signOut()
        val singer = openSinger("s4", "su4")
        assertTrue(waitFor(singer.window.decorView, "多吉"))
        singer.findViewById<android.view.View>(R.id.imgGz).performClick()
        Host.idleUntil(2)
        assertEquals(0, singer.singerBean?.follow)
        // a singer with no user behind it cannot be followed
        val user = Host.signIn()
        val zhuoma = openSinger("s1")
        assertTrue(waitFor(zhuoma.window.decorView, "卓玛"))
        zhuoma.findViewById<android.view.View>(R.id.imgGz).performClick()
        Host.idleUntil(2)
        assertEquals(0, zhuoma.singerBean?.follow)
        assertTrue(user.getAsJsonArray("followSingers") == null)
    }
}
