package com.valravex.music

import android.os.Looper
import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.activity.WelcomeActivity
import com.valravex.music.fragment.ChargeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The start: WelcomeActivity, its count-down, MainActivity and its tabs, with the stand-in's data. */
@RunWith(AndroidJUnit4::class)
class StartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @After
    fun close() = Host.closeAll()

    private fun launch(): MainActivity {
        val welcome = Host.open(WelcomeActivity::class.java).get()
        Host.idleUntil(10) { shadowOf(welcome).peekNextStartedActivity() != null }
        return Host.follow(welcome, MainActivity::class.java).get()
    }

    @Test
    fun secondLaunchCountsDownTheAdThenShowsHomeWithServerData() {
        Host.startProviders()
        val first = launch()  // the first start goes straight on, and fetches the ad list for the next one
        Host.idleUntil { "格桑花开" in Host.texts(first.window.decorView) }
        first.finish()
        while (shadowOf(first).nextStartedActivity != null) Unit

        val welcome = Host.open(WelcomeActivity::class.java).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(welcome.findViewById<View>(R.id.imgBg).isShown)  // the ad, counting down
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Host.follow(welcome, MainActivity::class.java).get()
        Host.idleUntil { "格桑花开" in Host.texts(main.window.decorView) }

        val texts = Host.texts(main.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("格桑花开", "远方的牧歌", "雪域之光")))
    }

    @Test
    fun payTabShowsTheVipSongs() {
        Host.startProviders()
        val main = launch()
        main.findViewById<View>(R.id.tabPay).performClick()
        Host.idleUntil { "转山转水" in Host.texts(main.window.decorView) }

        assertTrue(main.supportFragmentManager.findFragmentByTag("tag2") is ChargeFragment)
        val texts = Host.texts(main.window.decorView)
        assertTrue(texts.toString(), "星空下的约定" in texts && "转山转水" in texts && "格桑花开" !in texts)
    }
}
