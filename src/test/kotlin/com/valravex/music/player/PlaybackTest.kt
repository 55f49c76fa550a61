/*
 * Tests playback, with PlayerManager as global state that every step reads. Each test binds the
 * player service through PlayerKit first and only then queues or starts songs. Screens are then
 * opened on top: the bottom bar, the notification's content view, and the lock screen. Each
 * control is clicked, and the test waits until PlayerManager reports the effect. Time is advanced
 * on the main looper so the progress ring can move.
 */
package com.valravex.music.player

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.AllMusicPlayActivity
import com.valravex.music.activity.music.LockScreenActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.event.CMD
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Playing from a list and controlling it: MainActivity's bottom bar, the notification, the lock screen. */
@RunWith(AndroidJUnit4::class)
class PlaybackTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * Returns the resource id the ImageView's drawable was created from, which tells the play and
     * pause icons apart.
     */
    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun aSongPickedFromAListPlaysAndTheBottomBarControlsIt() {
        // The player service is bound before any screen is opened, so the list's choice can start
        // playing.
        PlayerKit.bindPlayer()
        // AllMusicPlayActivity, a list opened on a song: it queues the list and opens the player on that song
        val list = Host.open(AllMusicPlayActivity::class.java, Intent().putExtras(Bundle().apply {
            // The whole list is passed along with the chosen song id, 1402.
            putSerializable("dataList", ArrayList(PlayerKit.songs())); putInt("musicId", 1402)
        })).get()
        // The next activity is only peeked here, so that Host.follow can still consume it.
        Host.idleUntil { shadowOf(list).peekNextStartedActivity() != null }
        Host.follow(list, MusicDetailActivity::class.java)
        Host.idleUntil { PlayerManager.isPlaying() }
        assertEquals(1402L, PlayerManager.getPlayingMusic()?.id)
        // The queue is the whole list in its order, with the chosen song second.
        assertEquals(listOf(1401L, 1402L, 1403L), PlayerManager.getPlayList().map { it.id })

        val main = Host.open(MainActivity::class.java).get()
        // the ring round the cover follows the song
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        val percent = PlayerKit.field<Float>(main.findViewById(R.id.proView), "percentage")
        val played = PlayerManager.getCurrentPosition() * 100f / PlayerKit.SONG_MS
        // The ring's percentage must be within one point of the position times 100 divided by
        // SONG_MS, and playback must be past 1%, so a ring stuck at zero fails.
        assertTrue("$percent of $played", played > 1 && Math.abs(percent - played) < 1)

        val playPause = main.findViewById<ImageView>(R.id.imgPlayPause)
        // While playing, the bar shows icon_play_two_1; once paused it shows icon_pause.
        assertEquals(R.drawable.icon_play_two_1, icon(playPause))
        main.findViewById<View>(R.id.flPlayPause).performClick()
        Host.idleUntil { !PlayerManager.isPlaying() }
        assertEquals(R.drawable.icon_pause, icon(playPause))
        main.findViewById<View>(R.id.flPlayPause).performClick()
        Host.idleUntil { PlayerManager.isPlaying() }
        assertEquals(R.drawable.icon_play_two_1, icon(playPause))

        // a long press opens the player screen on the playing song
        val playing = PlayerManager.getPlayingMusic()!!
        main.findViewById<View>(R.id.flPlayPause).performLongClick()
        // peek leaves the intent in place for Host.follow on the next line.
        assertEquals(playing.id.toString(), shadowOf(main).peekNextStartedActivity().getStringExtra("id"))
        val detail = Host.follow(main, MusicDetailActivity::class.java).get()
        fun title() = detail.findViewById<TextView>(R.id.tvTitle).text.toString()
        Host.idleUntil { title() == PlayerManager.getPlayingMusic()?.name }
        assertEquals(PlayerManager.getPlayingMusic()?.name, title())
    }

    @Test
    fun theNotificationAndTheLockScreenControlThePlayer() {
        // The bound service is kept, because its notification and onStartCommand are used
        // directly.
        val service = PlayerKit.bindPlayer()
        PlayQueueLoader.resetQueue(PlayerKit.songs())
        PlayerManager.play(0)
        Host.idleUntil { PlayerManager.isPlaying() }

        // the notification names the song; its "next" button reaches the service, as Android delivers it
        val nm = PlayerKit.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Uses the foreground notification if the service set one, and otherwise the last one
        // posted through NotificationManager.
        val notification = shadowOf(service).lastForegroundNotification ?: shadowOf(nm).allNotifications.last()
        // Inflates the notification's RemoteViews into a FrameLayout, so its texts can be read and
        // its buttons clicked like ordinary views.
        val shown = notification.contentView.apply(PlayerKit.app, FrameLayout(PlayerKit.app))
        assertTrue(Host.allTexts(shown).toString(), "雪山下的歌" in Host.allTexts(shown))
        shown.findViewById<View>(R.id.iv_notify_next).performClick()
        // Drains every started-service intent; the click's intent is the last one with
        // ACTION_NEXT.
        val started = generateSequence { shadowOf(PlayerKit.app).nextStartedService }.toList()
        val command = started.lastOrNull { it.action == CMD.ACTION_NEXT }
        assertNotNull(started.toString(), command)
        // The recorded intent is handed to the service here (flags 0, start id 2), because
        // Robolectric only records started services.
        service.onStartCommand(command, 0, 2)
        // Next moves from the first queued song, 1401, to 1402.
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == 1402L && PlayerManager.isPlaying() }
        assertEquals(1402L, PlayerManager.getPlayingMusic()?.id)

        // the screen goes off while playing: MainActivity's AppReceiver opens the lock screen
        val main = Host.open(MainActivity::class.java).get()
        // Sends the screen-off broadcast while a song is playing.
        PlayerKit.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        PlayerKit.idle()
        val lock = Host.follow(main, LockScreenActivity::class.java).get()
        assertEquals("牧场晨曲", lock.findViewById<TextView>(R.id.tvName).text.toString())
        lock.findViewById<View>(R.id.imgPlayPause).performClick()
        Host.idleUntil { !PlayerManager.isPlaying() }
        assertFalse(PlayerManager.isPlaying())
        lock.findViewById<View>(R.id.imgPrev).performClick()
        // Prev goes back from 1402 to 1401, and the lock screen's title follows.
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == 1401L }
        assertEquals("雪山下的歌", lock.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun afterTheMainScreenIsRecreatedTheScreenGoingOffOpensOneLockScreen() {
        PlayerKit.bindPlayer()
        PlayQueueLoader.resetQueue(PlayerKit.songs())
        PlayerManager.play(0)
        Host.idleUntil { PlayerManager.isPlaying() }
        // recreate destroys the MainActivity and builds a new one, as a rotation does.
        Host.open(MainActivity::class.java).recreate()  // a rotation
        PlayerKit.app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        PlayerKit.idle()
        val started = generateSequence { shadowOf(PlayerKit.app).nextStartedActivity }.toList()
        // Every started activity is drained and counted, so the broadcast must start the lock
        // screen exactly once, not once for the old MainActivity and once for the new one.
        assertEquals(1, started.count { it.component?.className == LockScreenActivity::class.java.name })
    }
}
