/*
 * Checks song recognition from end to end. Catalogue songs are added whose stored audio is a 440
 * Hz tone with a stepped loudness envelope, and Robolectric's microphone is fed part of one
 * envelope. The recognition screen, opened from the home screen's button, then records, uploads
 * and finishes. tone builds the PCM samples, wav wraps them for storage in MusicServer.uploads
 * under the key the song's music field names, and microphoneHears installs the ShadowAudioRecord
 * source the recorder reads from. The record permission is granted before each test, and the
 * source is cleared after it.
 */
package com.valravex.music.search

import android.Manifest
import android.app.Application
import android.view.View
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.RecognitionResultActivity
import com.valravex.music.activity.SongRecognitionActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import server.MusicServer
import java.io.ByteArrayOutputStream
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/** Song recognition: the home screen's button records (Robolectric's microphone plays what the test gives it), uploads, and shows the songs the stand-in matched. */
@RunWith(AndroidJUnit4::class)
class SongRecognitionTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun setUp() {
        Host.startProviders()
        // RECORD_AUDIO is granted on the application's shadow, so the recognition screen can
        // record without asking for the permission.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun close() {
        // The microphone source is cleared so that the next test's recording starts only from the
        // source that test installs.
        ShadowAudioRecord.clearSource()
        Host.closeAll()
    }

    /** A tone whose loudness changes every fifth of a second as [levels] say, as 16-bit mono PCM at [rate]. */
    private fun tone(levels: List<Double>, rate: Int): ByteArray {
        // Each level lasts rate / 5 samples; at 22050 Hz that is 4410 samples, or 0.2 s. The
        // sample index l * perLevel + i keeps running across levels, so the sine's phase carries
        // on unbroken where the loudness steps. Peaks of level * 30000 stay within the 16-bit
        // range of plus or minus 32767.
        val out = ByteArrayOutputStream()
        val perLevel = rate / 5
        levels.forEachIndexed { l, level ->
            repeat(perLevel) { i ->
                val v = (level * 30000 * sin(2 * PI * 440 * (l * perLevel + i) / rate)).toInt()
                // Each sample is written little-endian, low byte first. Negative values come out
                // in two's complement through the masks.
                out.write(v and 0xff); out.write((v shr 8) and 0xff)
            }
        }
        return out.toByteArray()
    }

    /**
     * Builds a 44-byte RIFF header before the samples. The RIFF chunk size is 36 + pcm.size,
     * followed by a 16-byte fmt chunk with format 1 (PCM), 1 channel, the sample rate, a byte rate
     * of rate * 2 (44100 for 22050 Hz mono 16-bit), a block align of 2 and 16 bits per sample.
     * Last come the data chunk size and the samples.
     */
    private fun wav(pcm: ByteArray, rate: Int): ByteArray {
        val out = ByteArrayOutputStream()
        // Writes the lowest n bytes of v, least significant first, as the WAV format stores its
        // numbers.
        fun int(v: Int, n: Int) = repeat(n) { out.write(v shr (8 * it) and 0xff) }
        out.write("RIFF".toByteArray()); int(36 + pcm.size, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(rate, 4); int(rate * 2, 4); int(2, 2); int(16, 2)
        out.write("data".toByteArray()); int(pcm.size, 4); out.write(pcm)
        return out.toByteArray()
    }

    /** A song of the catalogue whose stored audio is a tone with these loudness [levels]. */
    private fun song(name: String, singer: String, levels: List<Double>): String {
        // The id is a random number from 100000 to 999999, and the same number names the upload
        // key.
        val id = (100000 + Random.nextInt(900000)).toString()
        val key = "recognition-$id.wav"
        // The catalogue copy is stored at 22050 Hz, while the microphone is fed 44100 Hz audio in
        // the tests.
        MusicServer.uploads[key] = wav(tone(levels, 22050), 22050)
        // The song is appended to the server's songs array directly. Its music field is the upload
        // key, so the server can find the audio to compare against.
        MusicServer.db.getAsJsonArray("songs").add(MusicServer.obj(
            "id" to id.toLong(), "name" to name, "singerName" to singer, "singerId" to "s1", "music" to key,
            "musicImg" to "{base}files/c1.png", "playNum" to "0", "priceType" to 0, "createTime" to "2020-01-01"
        ))
        return id
    }

    /** Robolectric's microphone hears [pcm] (44.1 kHz, 16-bit mono), then nothing. */
    private fun microphoneHears(pcm: ByteArray) {
        // The source keeps a read cursor, at. Each read copies min(requested, remaining) bytes.
        // Once the samples are used up, it sleeps 5 ms and returns 0 bytes, so the recorder sees a
        // microphone with nothing more to give and its read loop does not spin.
        var at = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                val n = minOf(sizeInBytes, pcm.size - at)
                if (n <= 0) { Thread.sleep(5); return 0 }
                System.arraycopy(pcm, at, audioData, offsetInBytes, n)
                at += n
                return n
            }
        })
    }

    /** The recognition screen as the home screen opens it, left to record its ten seconds and upload. */
    private fun recordFromHome(): SongRecognitionActivity {
        val main = Host.open(MainActivity::class.java).get()
        // The button is looked up only after waiting up to 3 for it to exist. The test then waits
        // up to 30 for the recognition screen to finish on its own after recording and uploading.
        Host.idleUntil(3) { main.findViewById<View>(R.id.imgSong) != null }
        main.findViewById<View>(R.id.imgSong).performClick()
        val recognition = Host.follow(main, SongRecognitionActivity::class.java).get()
        Host.idleUntil(30) { recognition.isFinishing }
        return recognition
    }

    @Test
    fun aRecordedSongIsRecognisedAndShown() {
        // The two envelopes are 15 levels each, 3 s of stored audio, and they differ at every
        // step.
        val a = listOf(0.9, 0.1, 0.6, 0.3, 0.8, 0.2, 0.5, 0.9, 0.1, 0.7, 0.4, 0.6, 0.2, 0.8, 0.3)
        val b = listOf(0.2, 0.8, 0.3, 0.7, 0.1, 0.9, 0.4, 0.2, 0.8, 0.3, 0.6, 0.1, 0.9, 0.5, 0.7)
        val name = "识曲之歌" + Random.nextInt(1000)
        song(name, "卓玛", a)
        song("另一首歌" + Random.nextInt(1000), "扎西", b)
        // subList(3, 12) takes levels 3 to 11, nine steps or 1.8 s, so the microphone hears a
        // stretch from the middle of song a rather than its start.
        microphoneHears(tone(a.subList(3, 12), 44100))  // a part of song a, as a microphone would catch it

        val recognition = recordFromHome()
        // The result screen must show song a's name, its singer and the count text formatted with
        // 1, and nothing from song b.
        val result = Host.follow(recognition, RecognitionResultActivity::class.java).get()
        Host.idleUntil(2)
        val texts = Host.texts(result.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf(name, "卓玛", result.getString(R.string.srl_recognition_result, 1))))
        assertFalse(texts.toString(), texts.any { it.startsWith("另一首歌") })
    }

    @Test
    fun silenceOrAnUnknownTuneFindsNoSong() {
        // 176400 zero bytes are 88200 silent samples, which is 2 s at 44.1 kHz.
        microphoneHears(ByteArray(44100 * 4))
        var recognition = recordFromHome()
        // Nothing matched, so the screen shows the toast and starts no result screen.
        assertEquals("未识别到歌曲", Host.lastToast())
        assertNull(shadowOf(recognition).peekNextStartedActivity())

        ShadowToast.reset()
        // Everything is closed before the second recording, so the home screen and recognition
        // screen start afresh.
        Host.closeAll()
        // Eight alternating loud and quiet steps give 1.6 s of a tone no stored song was made from
        // in this test.
        microphoneHears(tone(List(8) { if (it % 2 == 0) 1.0 else 0.05 }, 44100))
        recognition = recordFromHome()
        assertEquals("未识别到歌曲", Host.lastToast())
        assertNull(shadowOf(recognition).peekNextStartedActivity())
    }
}
