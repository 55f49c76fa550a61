/*
 * Checks two flows for a signed-in user's data and the local download store. In the first, the
 * songs of another sheet are added to an empty sheet through its add screen. In the second, one of
 * two local songs is deleted from that song's popup. Sheets go straight into the server's
 * userSheets through the sheet helper, and local songs are written as files plus DBDownUtils
 * records, so each test builds exactly what it reads. The download store is emptied before and
 * after each test, and the in-app user is cleared afterwards.
 */
package com.valravex.music.player

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.music.LocalMusicActivity
import com.valravex.music.activity.music.MusicAddActivity
import com.valravex.music.activity.music.SongSheetDetailActivity
import com.valravex.music.bean.DownloadBean
import com.valravex.music.db.DBDownUtils
import com.valravex.music.popup.PopupLocalMusic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.MusicServer
import java.io.File
import java.util.UUID

/** Songs added to an empty sheet (MusicAddActivity), and one local song deleted from its popup (PopupLocalMusic). */
@RunWith(AndroidJUnit4::class)
class AddAndDeleteTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() {
        Host.startProviders()
        DBDownUtils.queryAll().forEach { DBDownUtils.remove(it) }  // local music holds only what these tests put there
    }

    @After
    fun close() {
        Host.closeAll()
        DBDownUtils.queryAll().forEach { DBDownUtils.remove(it) }
        SharePreUser.saveString(Constance.TOKEN.v2, "")
        MyApp.setUserBean(null)
    }

    /**
     * Gives each sheet a random id, so repeated calls never collide, and returns the same
     * JsonObject that Gson's add puts into the array; the later musicIds check reads that object.
     * A like of 1 marks the user's favourite sheet.
     */
    private fun sheet(user: String, name: String, like: Int, vararg songs: String): JsonObject = MusicServer.obj(
        "id" to "pa-" + UUID.randomUUID(), "userId" to user, "name" to name, "img" to null, "like" to like, "topping" to 0,
        "visibility" to 1, "createTime" to "2026-04-01 08:00:00", "musicIds" to songs.toList()
    ).also { MusicServer.db.getAsJsonArray("userSheets").add(it) }

    /**
     * Walks the adapter's item count rather than the attached children, fetching each row through
     * PlayerKit.item, so every row is read; a missing adapter gives no rows.
     */
    private fun rows(list: RecyclerView) = (0 until (list.adapter?.itemCount ?: 0)).map { Host.allTexts(PlayerKit.item(list, it)) }

    @Test
    fun songsOfMyOtherSheetsAreAddedToAnEmptySheet() {
        val user = Host.signIn("加歌的人")["id"].asString
        sheet(user, "我喜欢的音乐", 1, "1401", "1402")
        val empty = sheet(user, "空歌单", 0)
        val detail = Host.open(SongSheetDetailActivity::class.java, Intent().putExtra("id", empty["id"].asString).putExtra("userId", user)).get()
        // The add button becoming visible is taken as the sign that the empty sheet has loaded.
        Host.idleUntil { detail.findViewById<View>(R.id.tvAddMusic).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.tvAddMusic).performClick()
        val controller = Host.follow(detail, MusicAddActivity::class.java)
        val add = controller.get()
        val list = add.findViewById<RecyclerView>(R.id.rvSongSheet)
        // Two items are the two songs of the other sheet, the only songs this user has.
        Host.idleUntil { list.adapter?.itemCount == 2 }
        // Compared as a set because the row order is not fixed here; each row's first text is its
        // name.
        assertEquals(setOf("雪山下的歌", "牧场晨曲"), rows(list).map { it.first() }.toSet())

        add.findViewById<View>(R.id.btnRightText).performClick()  // nothing ticked: refused before any request
        // The refusal toast is read right after the click, with no idle, which matches a check
        // made before any request.
        assertEquals(add.getString(R.string.hint_choose_content), Host.lastToast())
        (0..1).forEach { PlayerKit.item(list, it).findViewById<View>(R.id.linMusicContent).performClick() }
        add.findViewById<View>(R.id.btnRightText).performClick()
        // The add screen finishing marks a successful save; the toast and the sheet's ids are
        // checked after that.
        Host.idleUntil { add.isFinishing }
        assertTrue(add.isFinishing)
        assertEquals("添加成功", Host.lastToast())
        // Both ids now sit in the empty sheet, in any order.
        assertEquals(setOf("1401", "1402"), empty["musicIds"].asJsonArray.map { it.asString }.toSet())

        shadowOf(detail).receiveResult(add.intent, Activity.RESULT_OK, null)  // back on the sheet: its songs read again
        // Waits for the re-read list to show a song before checking both.
        Host.idleUntil { "雪山下的歌" in Host.texts(detail.window.decorView) }
        assertTrue(Host.texts(detail.window.decorView).containsAll(listOf("雪山下的歌", "牧场晨曲")))
    }

    @Test
    fun oneLocalSongIsDeletedFromItsPopup() {
        // Writes a 2048-byte file in the cache and a DBDownUtils record whose musicLocalUrl points
        // to it, so deleting the song can be checked on disk and in the store.
        fun local(id: Long, name: String) = File(PlayerKit.app.cacheDir, "local-$id.mp3").apply { writeBytes(ByteArray(2048)) }.also { f ->
            DBDownUtils.put(DownloadBean().apply { this.id = id; this.name = name; singerName = "央金"; music = "song$id.mp3"; musicLocalUrl = f.path; priceType = 0 })
        }
        val kept = local(1401, "雪山下的歌")
        val gone = local(1402, "牧场晨曲")
        val screen = Host.open(LocalMusicActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.rvMusic)
        Host.idleUntil { list.adapter?.itemCount == 2 }
        // The row is found by name because the store's order is not assumed.
        val row = rows(list).indexOfFirst { "牧场晨曲" in it }
        PlayerKit.item(list, row).findViewById<View>(R.id.rlMore).performClick()
        // Reads the screen's popupLocalMusic field by name to inspect the popup it opened.
        val popup = PlayerKit.field<PopupLocalMusic>(screen, "popupLocalMusic")
        assertTrue(popup.isShowing)
        assertEquals("牧场晨曲", popup.contentView.findViewById<TextView>(R.id.tvName).text.toString())
        val items = popup.contentView.findViewById<RecyclerView>(R.id.rvShare)
        // The popup's second item (index 1) must carry the delete label before it is clicked.
        assertEquals(screen.getString(R.string.btn_del), Host.allTexts(PlayerKit.item(items, 1)).first())
        PlayerKit.item(items, 1).findViewById<View>(R.id.linShare).performClick()
        // Waits for both the store and the adapter, since the record can go before the list
        // redraws.
        Host.idleUntil { DBDownUtils.query(1402) == null && list.adapter?.itemCount == 1 }
        assertNull(DBDownUtils.query(1402))
        // The deleted song's file is gone, while the other record and its file below stay
        // untouched.
        assertFalse(gone.exists())
        assertNotNull(DBDownUtils.query(1401))
        assertTrue(kept.exists())
        assertEquals(listOf("雪山下的歌"), rows(list).map { it.first() })
    }
}
