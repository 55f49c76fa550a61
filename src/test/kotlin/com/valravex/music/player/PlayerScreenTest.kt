package com.valravex.music.player

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.popup.PopupMusicList
import com.valravex.music.popup.PopupMusicSound
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import server.MusicServer

/** The player screen, MusicDetailActivity, as a list opens it on a song: the song's details, lyrics, controls and queue. */
@RunWith(AndroidJUnit4::class)
class PlayerScreenTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** What a list does on a tap: the list becomes the queue, the player screen opens on the song. */
    private fun openOn(id: String, position: Int): MusicDetailActivity {
        // The queue is reset to PlayerKit's songs before the screen opens, so the "position" extra
        // indexes into that list, as a tapped list would.
        PlayQueueLoader.resetQueue(PlayerKit.songs())
        return Host.open(MusicDetailActivity::class.java, Intent().putExtras(Bundle().apply { putString("id", id); putInt("position", position) })).get()
    }

    private fun text(screen: MusicDetailActivity, id: Int) = screen.findViewById<TextView>(id)?.text?.toString()

    @Test
    fun thePlayerScreenShowsTheSongItsLyricsAndPlaysTheQueue() {
        PlayerKit.bindPlayer()
        val screen = openOn("1401", 0)
        // Waits for both playback and a current lyric line, because the lyrics come from their own
        // fetch and can arrive after playback starts.
        Host.idleUntil { PlayerManager.isPlaying() && !text(screen, R.id.lyric_line_curr).isNullOrEmpty() }
        assertEquals(1401L, PlayerManager.getPlayingMusic()?.id)
        assertEquals("雪山下的歌", text(screen, R.id.tvTitle))
        assertEquals("央金", text(screen, R.id.tvSinger))
        assertEquals("7", text(screen, R.id.tvRecomNum))  // the comment count the server keeps
        assertEquals("5", text(screen, R.id.tvlikeNum))
        // the lyrics fetched from the song's lrc address, the line sung now and the next one
        val lines = MusicServer.db["files"].asJsonObject["1.lrc"].asString.lines().map { it.substringAfter("]").trim() }.filter { it.isNotEmpty() }
        // The timestamp up to "]" is cut from each lrc line and blank lines are dropped, so the
        // shown lines can be found by their text alone.
        val now = lines.indexOf(text(screen, R.id.lyric_line_curr))
        assertTrue("${text(screen, R.id.lyric_line_curr)} in $lines", now >= 0)
        // On the last lyric line there is no next one, and the next-line view is then expected to
        // be empty.
        assertEquals(lines.getOrElse(now + 1) { "" }, text(screen, R.id.lyric_line_next))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lyric).visibility)

        // the sound quality popup keeps the choice for this song and plays it again
        val sound = PlayerKit.field<PopupMusicSound>(screen, "PopupMusicSound")
        sound.contentView.findViewById<View>(R.id.ctContent1).performClick()  // high quality
        // The quality choice is stored per song, under "musicsound" followed by the song id.
        assertEquals("1", SPUtils.getString("musicsound1401"))
        Host.idleUntil { PlayerManager.isPlaying() }
        assertEquals(1401L, PlayerManager.getPlayingMusic()?.id)
        // Puts the stored choice back so later tests start from the same quality.
        SPUtils.saveString("musicsound1401", "0")

        // next: the following song's details and playback
        screen.findViewById<View>(R.id.rlNext).performClick()
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == 1402L && text(screen, R.id.tvTitle) == "牧场晨曲" }
        assertEquals("牧场晨曲", text(screen, R.id.tvTitle))
        assertEquals("0", text(screen, R.id.tvRecomNum))

        // the play mode button steps through the modes
        val mode = PlayQueueManager.getPlayModeId()
        screen.findViewById<View>(R.id.rlMode).performClick()
        // There are three modes and a click steps round them: from mode 2 one click gives 0.
        assertEquals((mode + 1) % 3, PlayQueueManager.getPlayModeId())
        // Clicks until the starting mode is back, so the changed mode does not carry over to other
        // tests.
        while (PlayQueueManager.getPlayModeId() != mode) screen.findViewById<View>(R.id.rlMode).performClick()

        // the queue popup lists the queue; a tap plays that song
        screen.findViewById<View>(R.id.rlMusicList).performClick()
        val queue = PlayerKit.field<PopupMusicList>(screen, "popupMusicList")
        assertTrue(queue.isShowing)
        val rows = queue.contentView.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows 0 to 2 are read because these three songs make up the queue.
        val names = (0..2).flatMap { Host.allTexts(PlayerKit.item(rows, it)) }
        assertTrue(names.toString(), names.containsAll(listOf("雪山下的歌", "牧场晨曲", "经幡飘扬")))
        PlayerKit.item(rows, 0).findViewById<View>(R.id.linMusicContent).performClick()
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == 1401L && PlayerManager.isPlaying() }
        assertEquals(1401L, PlayerManager.getPlayingMusic()?.id)
    }

    @Test
    fun aSongTheServerDoesNotKnowIsAnsweredWithItsMessage() {
        PlayerKit.bindPlayer()
        openOn("999999", 0)
        // The server's not-found message comes back as a toast, and nothing starts playing.
        Host.idleUntil { Host.lastToast() == "歌曲不存在" }
        assertEquals("歌曲不存在", Host.lastToast())
        assertTrue(!PlayerManager.isPlaying())
    }
}
