/*
 * Covers a radio station page and the program screens. The station's tvCollect label doubles as
 * its state, switching between the tips_collect and tips_collected strings, and each toggle is
 * matched against the server's collects of type "2". The program list is checked in its default
 * order and again after rbLatest, collected from the list, and then opened into its detail screen.
 * There the collect flag read back, the video URL, the play count and the uncollect through
 * imgCollect are checked. The last test shows that a signed-out collect leaves the label unchanged
 * and that an unknown program id leaves programData null.
 */
package com.valravex.music.catalog

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.detail.RadioStationDetailActivity
import com.valravex.music.activity.program.ProgramActivity
import com.valravex.music.activity.program.ProgramDetailAdActivity
import com.valravex.music.catalog.Catalog.shows
import com.valravex.music.catalog.Catalog.waitFor
import com.valravex.music.custom.MyStandardGSYVideoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** Radio stations and programs: the station page and its collect; the program list, a program's episodes, play count and collect. */
@RunWith(AndroidJUnit4::class)
class RadioProgramsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun aRadioStationShowsItsEpisodesAndIsCollectedAndUncollected() {
        val user = Host.signIn()
        val radio = Host.open(RadioStationDetailActivity::class.java, Intent().putExtra("id", "302")).get()
        val screen = radio.window.decorView
        assertTrue(waitFor(screen, "夜听雪山 第2期"))
        assertTrue(shows(screen, "夜听雪山 第1期") && shows(screen, "简介：每晚一段雪山故事"))
        val collect = radio.findViewById<TextView>(R.id.tvCollect)
        collect.performClick()
        Host.idleUntil { collect.text.toString() == radio.getString(R.string.tips_collected) }
        assertEquals(listOf("302"), Catalog.collected(user, "2"))
        collect.performClick()
        Host.idleUntil { collect.text.toString() == radio.getString(R.string.tips_collect) }
        assertEquals(radio.getString(R.string.tips_collect), collect.text.toString())
        assertEquals(emptyList<String>(), Catalog.collected(user, "2"))
    }

    @Test
    fun theHotProgramOpensPlaysItsEpisodesCountsAndIsCollected() {
        val user = Host.signIn()
        val list = Host.open(ProgramActivity::class.java).get()
        val screen = list.window.decorView
        assertTrue(waitFor(screen, "转经路上 第1期"))
        // The default order puts the other program first, both in the header tvTitle and in
        // programList; rbLatest then reorders the list, so the wait can key on its first name.
        assertEquals("牧歌人生 第1期", list.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("牧歌人生 第1期", list.programList.first().name)
        list.findViewById<View>(R.id.rbLatest).performClick()
        Host.idleUntil { list.programList.firstOrNull()?.name == "转经路上 第1期" }
        assertEquals("转经路上 第1期", list.programList.first().name)
        list.findViewById<View>(R.id.tvCollect).performClick()
        Host.idleUntil { list.programData?.collect == 1 }
        // The list's collect acts on the program whose id is 402, stored as type "3".
        assertEquals(listOf("402"), Catalog.collected(user, "3"))

        list.findViewById<View>(R.id.rlContent).performClick()
        // The one-second idle runs the click through before follow is asked for the activity it
        // started.
        Host.idleUntil(1)
        val detail = Host.follow(list, ProgramDetailAdActivity::class.java).get()
        assertTrue(waitFor(detail.window.decorView, "牧歌人生 下"))
        // The detail screen reads back the collect set from the list, so the two screens agree
        // through the server.
        assertEquals(1, detail.programData?.collect)
        Host.idleUntil { detail.videoUrl.isNotEmpty() }
        assertTrue(detail.videoUrl.endsWith("files/p4021.mp4"))
        val program = Catalog.item("programs", "402")
        val plays = program["playNum"].asInt
        detail.findViewById<MyStandardGSYVideoPlayer>(R.id.gsyPlayer).startButton.performClick()
        // The wait polls a fresh lookup of program 402, while the assertion after it reads the
        // object taken before the tap.
        Host.idleUntil { Catalog.item("programs", "402")["playNum"].asInt > plays }
        assertEquals(plays + 1, program["playNum"].asInt)
        assertEquals(71, program.getAsJsonArray("details")[0].asJsonObject["playNum"].asInt)
        // imgCollect is the detail screen's collect toggle; one more tap takes the program back
        // out of the collects.
        detail.findViewById<View>(R.id.imgCollect).performClick()
        Host.idleUntil { detail.programData?.collect == 0 }
        assertEquals(emptyList<String>(), Catalog.collected(user, "3"))
    }

    @Test
    fun collectNeedsASignedInUserAndAnUnknownProgramShowsNothing() {
        Catalog.signOut()
        val radio = Host.open(RadioStationDetailActivity::class.java, Intent().putExtra("id", "302")).get()
        assertTrue(waitFor(radio.window.decorView, "夜听雪山 第1期"))
        radio.findViewById<View>(R.id.tvCollect).performClick()
        // A refused tap gives nothing to wait on, so a fixed idle comes before the label check.
        Host.idleUntil(2)
        assertEquals(radio.getString(R.string.tips_collect), radio.findViewById<TextView>(R.id.tvCollect).text.toString())

        val unknown = Host.open(ProgramDetailAdActivity::class.java, Intent().putExtra("id", "999")).get()
        Host.idleUntil(2)
        assertNull(unknown.programData)
    }
}
