/*
 * Drives the equalizer screen under Robolectric, with PhoneEqualizer standing in for Equalizer so
 * that the screen can read a level range. The test binds the player, opens the player screen and
 * follows its equalizer button. It then checks two things: preset modes lock the band sliders, and
 * the custom mode unlocks them. A slider dragged in custom mode and saved goes to the "mode"
 * preference and to DBEqualizerUtils. On a second opening, the screen must restore that slider and
 * apply the saved level to the Equalizer.
 */
package com.valravex.music.player

import android.content.Intent
import android.media.audiofx.Equalizer
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.utils.SharePreUtils
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.music.EqualizerActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.custom.VerticalSeekBar
import com.valravex.music.db.DBEqualizerUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEqualizer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Optional

/** A phone's equalizer: Robolectric's has five bands but no level range; a phone's bands go from -15 dB to +15 dB. */
@Implements(Equalizer::class)
class PhoneEqualizer : ShadowEqualizer() {
    /**
     * Allocates a buffer in native byte order, lets fill write into it, then flips it so that only
     * the written bytes remain. ByteBuffer equality compares remaining bytes, so the flip is what
     * lets a query buffer equal the one built here.
     */
    private fun buffer(size: Int, fill: ByteBuffer.() -> Unit): ByteBuffer =
        ByteBuffer.allocate(size).order(ByteOrder.nativeOrder()).apply(fill).apply { flip() }

    /**
     * Only the level-range query is answered here: a 4-byte buffer holding PARAM_LEVEL_RANGE gets
     * two shorts, -1500 and 1500 millibels. Every other parameter falls through to
     * ShadowEqualizer.
     */
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> =
        if (parameter == buffer(4) { putInt(Equalizer.PARAM_LEVEL_RANGE) }) Optional.of(buffer(4) { putShort(-1500); putShort(1500) })
        else super.getDefaultParameter(parameter)
}

/** The equalizer, opened from the player screen: its modes, and the custom bands saved and restored. */
@RunWith(AndroidJUnit4::class)
@Config(shadows = [PhoneEqualizer::class])
class EqualizerTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() {
        Host.closeAll()
        // Resets the saved mode to "0", because the test saves custom mode "1" and a later test
        // would otherwise open in it.
        SharePreUtils.saveString("mode", "0")
    }

    /**
     * Reads the sliders in linEqual's child order, so index 0 is the first band; a child of any
     * other type fails the cast.
     */
    private fun bands(screen: EqualizerActivity): List<VerticalSeekBar> {
        val box = screen.findViewById<LinearLayout>(R.id.linEqual)
        return (0 until box.childCount).map { box.getChildAt(it) as VerticalSeekBar }
    }

    /** A finger on the band, near its top, lifted again. */
    private fun slideUp(band: VerticalSeekBar) {
        // Sizes the bar at 120 by 600 before touching it, because an unlaid bar has zero height
        // and a touch could not map to a progress.
        band.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        band.layout(0, 0, 120, 600)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEach {
            // Down, move and up all land at x 60, y 150, a quarter of the way down the 600-pixel
            // bar.
            band.dispatchTouchEvent(MotionEvent.obtain(t, t, it, 60f, 150f, 0))
        }
    }

    @Test
    fun theCustomModeKeepsTheBandsSetAndRestoresThem() {
        PlayerKit.bindPlayer()
        PlayQueueLoader.resetQueue(PlayerKit.songs())
        // Queues the songs and opens the player on song 1401 at position 0, so the equalizer is
        // reached from a screen with a playing song.
        val player = Host.open(MusicDetailActivity::class.java, Intent().putExtras(Bundle().apply { putString("id", "1401"); putInt("position", 0) })).get()
        Host.idleUntil { PlayerManager.isPlaying() }
        player.findViewById<View>(R.id.rlEqualizer).performClick()
        val screen = Host.follow(player, EqualizerActivity::class.java).get()

        val modes = screen.resources.getStringArray(R.array.equalizer_mode).toList()
        val modeList = screen.findViewById<RecyclerView>(R.id.rvMode)
        // Each mode row must show exactly one text, equal to the string-array entry at the same
        // index; single() fails on a row with none or several.
        assertEquals(modes, (0 until modes.size).map { Host.allTexts(PlayerKit.item(modeList, it)).single() })
        assertTrue(bands(screen).isNotEmpty())
        assertFalse(bands(screen).first().isEnabled)  // preset modes: the bands are fixed

        // Row 1 of the mode list is the custom mode; only after tapping it must the first band be
        // enabled.
        PlayerKit.item(modeList, 1).findViewById<View>(R.id.linItem).performClick()  // custom
        val first = bands(screen).first()
        assertTrue(first.isEnabled)
        val before = first.progress
        slideUp(first)
        val set = first.progress
        // The drag has to change the progress, or the save and restore checks below would prove
        // nothing.
        assertNotEquals(before, set)
        screen.findViewById<View>(R.id.btnRightText).performClick()  // save
        assertTrue(screen.isFinishing)
        // Saving custom mode stores the string "1", and the database row for key 1 holds mode 1L.
        assertEquals("1", SharePreUtils.getString("mode"))
        val saved = DBEqualizerUtils.query(1)!!
        assertEquals(1L, saved.mode)

        // opened again: the custom mode with the band where it was left
        player.findViewById<View>(R.id.rlEqualizer).performClick()
        val again = Host.follow(player, EqualizerActivity::class.java).get()
        assertTrue(bands(again).first().isEnabled)
        // The reopened screen must show the exact progress the drag left, not a preset's.
        assertEquals(set, bands(again).first().progress)
        // Reads the screen's private equalizer field and compares band 0's level with the saved
        // row's v1, so the saved value reaches the audio effect itself.
        assertEquals(saved.v1, PlayerKit.field<Equalizer>(again, "equalizer").getBandLevel(0))  // and applied to the player's sound
    }
}
