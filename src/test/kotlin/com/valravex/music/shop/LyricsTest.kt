/*
 * Drives two lyrics screens against the test server and checks the lyrics rows the server stores
 * for the signed-in user. One test types lyrics into the writing screen and saves them. The other
 * writes a .lrc file into the local lyrics folder, finds it in the preview list and uploads it.
 */
package com.valravex.music.shop

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.FileUtils
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.music.CreatingLyricsActivity
import com.valravex.music.activity.music.FilePreviewActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import server.MusicServer
import java.io.File

/** Lyrics written for a song, and a lyrics file on the phone uploaded for it. */
@RunWith(AndroidJUnit4::class)
class LyricsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * Only rows whose userId matches this user are kept, so lyrics saved by the other test on the
     * shared server are not counted.
     */
    private fun lyrics(user: com.google.gson.JsonObject) = MusicServer.list("lyrics").filter { it["userId"].asString == user["id"].asString }

    @Test
    fun writtenLyricsAreSavedForTheSongAndAnEmptyTextIsNotSent() {
        val user = Host.signIn("填词人")
        // as the song screen's upload-lyrics button opens it
        val screen = Host.open(CreatingLyricsActivity::class.java, Intent().putExtra("singerId", "s1").putExtra("musicId", "1")).get()
        val save = screen.findViewById<TitleView>(R.id.titleView).btnRightText
        save.performClick()
        // This is a fixed wait because nothing should happen; a request sent in that second would
        // still show in the count below.
        Host.idleUntil(1)
        assertEquals(0, lyrics(user).size)  // empty: not sent
        screen.findViewById<EditText>(R.id.etContent).setText("[00:00.00]格桑花开\n[00:05.00]山坡上的花儿开")
        save.performClick()
        // The screen finishing is the sign that the save was answered, so the row is read only
        // after it.
        Host.idleUntil { screen.isFinishing }
        val saved = lyrics(user).single()
        assertEquals(listOf("1", "[00:00.00]格桑花开\n[00:05.00]山坡上的花儿开"), listOf(saved["musicId"].asString, saved["lyric"].asString))
    }

    @Test
    fun aLyricsFileOnThePhoneIsUploadedAndSavedForTheSong() {
        val user = Host.signIn("传词人")
        // Putting the user id in the file name makes it unique per signed-in user. It is then
        // matched in the file list and in the server's uploads.
        val name = "upload-" + user["id"].asString + ".lrc"
        File(FileUtils.getLocalLrcDir(), name).writeText("[00:00.00]远方的牧歌\n")
        val screen = Host.open(FilePreviewActivity::class.java, Intent().putExtra("singerId", "s2").putExtra("musicId", "2")).get()
        val files = screen.findViewById<RecyclerView>(R.id.rvFiles)
        Host.idleUntil { screen.fileList.any { it.name == name } }
        Host.idleUntil(1)
        val at = screen.fileList.indexOfFirst { it.name == name }
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled to the row and idled before the holder is looked up.
        files.scrollToPosition(at)
        Host.idleUntil(1)
        files.findViewHolderForAdapterPosition(at)!!.itemView.findViewById<View>(R.id.tvUpload).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil(20) { lyrics(user).isNotEmpty() }
        // The bytes are stored under the key android/ plus the file name, and the saved row's lrc
        // field ends with that same path.
        assertEquals("[00:00.00]远方的牧歌\n", String(MusicServer.uploads.getValue("android/$name")))
        val saved = lyrics(user).single()
        assertEquals("2", saved["musicId"].asString)
        assertTrue(saved["lrc"].asString, saved["lrc"].asString.endsWith("android/$name"))
    }
}
