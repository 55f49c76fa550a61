/*
 * Runs PlayerManager against a real PlayerService created by Robolectric. The service is bound
 * through the shadow application, so bindService hands the service's own binder back to the
 * connection. Each song's address is registered with ShadowMediaPlayer as 90 s of media, and the
 * queue is loaded from four local Music objects, of which song 3 has priceType 1. playingAfter
 * runs an action, waits until something plays and returns its id, which the tests use to check
 * next and previous songs, the play modes, refused songs, queue removal and the stop timer.
 */
package com.valravex.music.service

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.IMusicService
import com.valravex.music.bean.Music
import com.valravex.music.event.CMD
import com.valravex.music.player.PlayQueueLoader
import com.valravex.music.player.PlayQueueManager
import com.valravex.music.player.PlayerManager
import com.valravex.music.player.SPUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import server.MusicServer
import java.time.Duration

/** Playback as the app drives it: PlayerManager, bound to PlayerService, playing songs the server hands out. */
@RunWith(AndroidJUnit4::class)
class PlayerServiceTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    /**
     * The service is kept so that the timer test can send it a start command directly.
     */
    private lateinit var service: PlayerService
    /**
     * These give ids 1 to 4 and files song1.mp3 to song4.mp3. Only song 3, at index 2, has
     * priceType 1.
     */
    private val songs = (1..4).map { n ->
        Music().apply { id = n.toLong(); name = "song$n"; music = "song$n.mp3"; priceType = if (n == 3) 1 else 0 }
    }

    @Before
    fun bind() {
        Host.startProviders()
        // the media the server's addresses point at: 90 s each
        val files = MusicServer.start().removeSuffix("ddMusic/") + "files/"
        // MediaInfo(90_000, 0) is a 90 000 ms duration with no preparation delay, so playback
        // starts as soon as the player is prepared.
        songs.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + it.music), ShadowMediaPlayer.MediaInfo(90_000, 0)) }
        // what Android does on bindService: create the service and hand its binder to the connection
        val app = ApplicationProvider.getApplicationContext<Application>()
        // create() runs the service's onCreate. The shadow application is then told that binding
        // with an equal intent delivers this service's binder.
        service = Robolectric.buildService(PlayerService::class.java).create().get()
        val intent = Intent(app, PlayerService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, PlayerService::class.java), service.onBind(intent))
        PlayerManager.bindToService(app, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // The AIDL interface is built from the delivered binder and stored where
                // PlayerManager's calls read it.
                PlayerManager.mService = IMusicService.Stub.asInterface(binder)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                PlayerManager.mService = null
            }
        })
        // Connection callbacks are posted to the main looper. Idling it makes onServiceConnected
        // run before any test calls PlayerManager.
        shadowOf(Looper.getMainLooper()).idle()
        PlayQueueLoader.resetQueue(songs)
        PlayQueueLoader.getPlayQueue()
    }

    private fun playingAfter(action: () -> Unit): Long? {
        action()
        // Waiting until something plays also gives a refused song time to be passed over, so the
        // id returned is the song that ends up playing.
        Host.idleUntil { PlayerManager.isPlaying() }
        return PlayerManager.getPlayingMusic()?.id
    }

    @Test
    fun playsTheListThenTheNextSong() {
        // play(0) plays id 1, and next moves to id 2. The play list itself keeps its order.
        assertEquals(1L, playingAfter { PlayerManager.play(0) })
        assertTrue(PlayerManager.isPlaying())
        assertEquals(2L, playingAfter { PlayerManager.next() })
        assertEquals(listOf(1L, 2L, 3L, 4L), PlayerManager.getPlayList().map { it.id })
    }

    @Test
    fun aVipSongIsRefusedToAUserWithoutVipAndSkipped() {
        // song3 is a VIP song; nobody is signed in, so the server says no and the player goes on to song4
        assertEquals(4L, playingAfter { PlayerManager.play(2) })
    }

    @Test
    fun playModesOrderTheNextSong() {
        // In loop mode, next from the last song (index 3, id 4) wraps to id 1, and prev from there
        // wraps back to id 4.
        SPUtils.savePlayMode(PlayQueueManager.PLAY_MODE_LOOP)
        playingAfter { PlayerManager.play(3) }
        assertEquals(1L, playingAfter { PlayerManager.next() })  // the end wraps to the start
        assertEquals(4L, playingAfter { PlayerManager.prev() })

        SPUtils.savePlayMode(PlayQueueManager.PLAY_MODE_REPEAT)
        playingAfter { PlayerManager.play(0) }
        // Idling 91 s passes the 90 s duration, so the song completes. In repeat mode the same
        // song, id 1, plays again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91))  // the song ends and starts again
        Host.idleUntil { PlayerManager.isPlaying() }
        assertEquals(1L, PlayerManager.getPlayingMusic()?.id)

        SPUtils.savePlayMode(PlayQueueManager.PLAY_MODE_RANDOM)
        // Three playable songs remain. Each of the five next calls in random mode must land on a
        // song other than the one playing before it.
        PlayerManager.setPlayList(songs - songs[2])  // playable songs only: a refused one is skipped at random too
        repeat(5) {
            val before = PlayerManager.getPlayingMusic()?.id
            assertNotEquals(before, playingAfter { PlayerManager.next() })
        }
    }

    @Test
    fun removingFromTheQueueKeepsOrMovesThePlayingSong() {
        // play(1) plays id 2. Removing index 0 moves it to position 0 and it keeps playing.
        playingAfter { PlayerManager.play(1) }
        PlayerManager.removeFromQueue(0)  // before the playing song: it stays, one place up
        assertEquals(2L, PlayerManager.getPlayingMusic()?.id)
        assertEquals(0, PlayerManager.position())

        // Index 0 is now the playing song. Removing it plays the next one, id 3, and leaves ids 3
        // and 4.
        PlayerManager.removeFromQueue(0)  // the playing song itself: the one after it plays
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == 3L }
        assertEquals(listOf(3L, 4L), PlayerManager.getPlayList().map { it.id })
    }

    @Test
    fun theStopTimerCountsDownThenPauses() {
        // The service reports the time left to the callback, and every report is collected so the
        // latest one can be checked.
        val left = mutableListOf<Long?>()
        PlayerService.setTimeTaskCallback(object : PlayerService.TimerCallback {
            override fun callback(time: Long?) { left.add(time) }
        })
        playingAfter { PlayerManager.play(0) }
        // what PopupSendClose asks for: stop in 1 minute
        service.onStartCommand(Intent(CMD.SCHEDULE_CHANGED).putExtra("time", 1L), 0, 1)
        // After 20 s of the minute, playback goes on. The last report is 60 000 − 20 000 = 40 000
        // ms, and the range allows 1 s either way for when the countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        assertTrue(PlayerManager.isPlaying())
        assertTrue(left.toString(), left.last()!! in 39_000L..41_000L)

        // 61 s have now passed in all, beyond the minute, so playback is paused and the last
        // report is 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41))
        assertFalse(PlayerManager.isPlaying())
        assertEquals(0L, left.last())
    }
}
