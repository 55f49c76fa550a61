/*
 * Tests the record screens: the records list fragment, a record's detail page, and its
 * recommendations. The list fragment sits in RecordsHost, a bare activity built here, and is read
 * through its recordList while the sort buttons rbCutting and rbHot reorder it. The detail test
 * seeds five comments through the server's routes and checks the count view. It then taps a
 * recommended record, which reloads the same activity with the new id. An unknown id leaves the
 * title empty.
 */
package com.valravex.music.catalog

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.music.MusicRecordDetailActivity
import com.valravex.music.catalog.Catalog.click
import com.valravex.music.catalog.Catalog.shows
import com.valravex.music.catalog.Catalog.waitFor
import com.valravex.music.fragment.music.MusicRecordFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import server.commentRoutes

/** Records: a record's page (getRecordDetail), its songs, and the records it recommends. */
@RunWith(AndroidJUnit4::class)
class RecordsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** MusicRecordFragment (the records list, "1": music) in a plain screen: no screen of the app holds it. */
    class RecordsHost : AppCompatActivity() {
        // The theme is set before super.onCreate so the AppCompat views the fragment inflates find
        // it; the frame gets a generated id because a fragment transaction needs a container id.
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            val frame = FrameLayout(this).apply { id = View.generateViewId() }
            setContentView(frame)
            // commitNow adds the fragment synchronously, so the test can find it in the fragment
            // manager right after open returns.
            supportFragmentManager.beginTransaction().add(frame.id, MusicRecordFragment.newInstance("1")).commitNow()
        }
    }

    @Test
    fun theRecordsListSortsAndOpensARecord() {
        val host = Host.open(RecordsHost::class.java).get()
        val list = host.supportFragmentManager.fragments.filterIsInstance<MusicRecordFragment>().single()
        val screen = host.window.decorView
        assertTrue(waitFor(screen, "牧场的早晨"))
        assertTrue(shows(screen, "雪域唱片 第一辑"))
        // Only records of kind "1" are listed, so the podcast record stays off this list.
        assertFalse(shows(screen, "民歌里的故事 合集"))
        host.findViewById<View>(R.id.rbCutting).performClick()
        Host.idleUntil { list.recordList.firstOrNull()?.name == "牧场的早晨" }
        // With two records, each sort fixes the whole order, and rbHot reverses the order
        // rbCutting gives.
        assertEquals(listOf("牧场的早晨", "雪域唱片 第一辑"), list.recordList.map { it.name })
        host.findViewById<View>(R.id.rbHot).performClick()
        Host.idleUntil { list.recordList.firstOrNull()?.name == "雪域唱片 第一辑" }
        assertEquals(listOf("雪域唱片 第一辑", "牧场的早晨"), list.recordList.map { it.name })
        click(screen, "牧场的早晨")
        val record = Host.follow(host, MusicRecordDetailActivity::class.java).get()
        assertTrue(waitFor(record.window.decorView, "简介：扎西的牧歌唱片"))
    }

    @Test
    fun aRecordShowsItsSongsAndOpensALikedRecord() {
        val listener = Host.signIn()
        // Comments of type "2" on fkId 701 fix the count that tvToEvaluate must show.
        repeat(5) { commentRoutes("app/comments/3/saveMoment", mapOf("type" to "2", "fkId" to "701", "content" to "好听"), listener) }  // five comments on it
        val record = Host.open(MusicRecordDetailActivity::class.java, Intent().putExtra("id", "701")).get()
        val screen = record.window.decorView
        assertTrue(waitFor(screen, "雪域唱片 第一辑"))
        assertTrue(shows(screen, "格桑花开") && shows(screen, "星空下的约定") && shows(screen, "简介：卓玛的第一张唱片"))
        assertEquals("5", record.findViewById<TextView>(R.id.tvToEvaluate).text.toString())
        // the records liked alongside: of the same kind (music), not the podcast
        assertTrue(shows(screen, "牧场的早晨"))
        assertFalse(shows(screen, "民歌里的故事 合集"))
        // A recommendation opens no new activity: the same one reloads, as recordId changing to
        // 702 shows.
        click(screen, "牧场的早晨")
        assertTrue(waitFor(screen, "简介：扎西的牧歌唱片"))
        assertEquals("702", record.recordId)
        assertTrue(shows(screen, "远方的牧歌"))
    }

    @Test
    fun anUnknownRecordShowsNothing() {
        val record = Host.open(MusicRecordDetailActivity::class.java, Intent().putExtra("id", "999")).get()
        Host.idleUntil(2)
        assertEquals("", record.findViewById<TextView>(R.id.tvRecordTitle).text.toString())
    }
}
