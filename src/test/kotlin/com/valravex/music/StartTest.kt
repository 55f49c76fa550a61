/*
 * Drives the app from its launcher through the privacy-terms screen, WelcomeActivity and
 * MainActivity. It checks the terms gate, the welcome count-down and the data shown on the home
 * and pay tabs. The server starts once per class, each test calls Host.startProviders itself, and
 * Host.closeAll closes the screens after each test. launch chains the steps and calls agree only
 * while the stored isFirst flag is not "1", so a later start in the same test skips the terms.
 */
package com.valravex.music

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.utils.SharePreUtils
import com.valravex.music.activity.FirstActivity
import com.valravex.music.activity.WelcomeActivity
import com.valravex.music.fragment.ChargeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: the launcher's FirstActivity (the privacy terms), WelcomeActivity, its count-down, MainActivity and its
 * tabs, with the stand-in's data.
 */
@RunWith(AndroidJUnit4::class)
class StartTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @After
    fun close() = Host.closeAll()

    /** The app from the launcher: the privacy terms agreed on the first start, then WelcomeActivity and MainActivity. */
    private fun launch(): MainActivity {
        val first = Host.launch().get()
        // isFirst reads as "0" when unset. agree stores "1", so a second launch in the same test
        // goes straight on to WelcomeActivity.
        if (SharePreUtils.getString("isFirst", "0") != "1") agree(first)
        val welcome = Host.follow(first, WelcomeActivity::class.java).get()
        // WelcomeActivity starts MainActivity by itself after its count-down. The wait ends once
        // that start is queued, with 10 as its bound.
        Host.idleUntil(10) { shadowOf(welcome).peekNextStartedActivity() != null }
        return Host.follow(welcome, MainActivity::class.java).get()
    }

    private fun agree(first: Activity) {
        val privacy = first.findViewById<WebView>(R.id.webView)
        // The terms reach the WebView asynchronously, so the wait polls the shadow's last
        // loadDataWithBaseURL before the content is checked.
        Host.idleUntil { shadowOf(privacy).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(privacy).lastLoadDataWithBaseURL?.data.orEmpty().contains("我们仅在提供服务所需的范围内收集和使用您的信息"))
        first.findViewById<CheckBox>(R.id.cbStatus).isChecked = true
        first.findViewById<View>(R.id.btnOk).performClick()
        // Ticking cbStatus and then pressing btnOk is what stores isFirst as "1". The next assert
        // checks that agreeing also set MyApp.api.
        assertEquals("1", SharePreUtils.getString("isFirst", "0"))
        assertNotNull(MyApp.api)  // WeChat registered
    }

    @Test
    fun theFirstStartAsksForThePrivacyTermsAndRefusesThemUnticked() {
        Host.startProviders()
        val first = Host.launch().get()
        assertTrue(first is FirstActivity)
        val privacy = first.findViewById<WebView>(R.id.webView)
        Host.idleUntil { shadowOf(privacy).lastLoadDataWithBaseURL != null }
        // btnOk is pressed with cbStatus unticked. The app must toast, keep isFirst at "0", start
        // nothing and stay open.
        first.findViewById<View>(R.id.btnOk).performClick()
        Host.idleUntil { Host.lastToast() != null }
        assertEquals("请先阅读完所有内容并在底部同意以上协议", Host.lastToast())
        assertEquals("0", SharePreUtils.getString("isFirst", "0"))
        assertEquals(null, shadowOf(first).peekNextStartedActivity())
        assertFalse(first.isFinishing)
    }

    @Test
    fun secondLaunchCountsDownTheAdThenShowsHomeWithServerData() {
        Host.startProviders()
        // The first launch agrees to the terms inside launch, and its home screen must show 格桑花开
        // before the app is restarted.
        val first = launch()  // the first start goes straight on, and fetches the ad list for the next one
        Host.idleUntil { "格桑花开" in Host.texts(first.window.decorView) }
        first.finish()
        // Pops every queued start, so the peeks after the relaunch only see starts made from then
        // on.
        while (shadowOf(first).nextStartedActivity != null) Unit

        val again = Host.launch().get()  // a later start: straight on, no terms asked
        // With isFirst already "1", FirstActivity finishes at once instead of showing the terms.
        assertTrue(again.isFinishing)
        val welcome = Host.follow(again, WelcomeActivity::class.java).get()
        // Virtual time moves 2 seconds, which is inside the count-down: the ad image is shown and
        // nothing has been started yet. Five more seconds carry it past the end, and MainActivity
        // is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(welcome.findViewById<View>(R.id.imgBg).isShown)  // the ad, counting down
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val main = Host.follow(welcome, MainActivity::class.java).get()
        Host.idleUntil { "格桑花开" in Host.texts(main.window.decorView) }

        val texts = Host.texts(main.window.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("格桑花开", "远方的牧歌", "雪域之光")))
        // No toast at all may appear while the app starts and the home screen loads.
        assertEquals(null, Host.lastToast())  // Umeng's init among them, with its companion package and share SDK
    }

    @Test
    fun payTabShowsTheVipSongs() {
        Host.startProviders()
        val main = launch()
        main.findViewById<View>(R.id.tabPay).performClick()
        Host.idleUntil { "转山转水" in Host.texts(main.window.decorView) }

        // The pay tab's fragment is added under the tag "tag2". The text check below expects its
        // two songs and not the home song 格桑花开.
        assertTrue(main.supportFragmentManager.findFragmentByTag("tag2") is ChargeFragment)
        val texts = Host.texts(main.window.decorView)
        assertTrue(texts.toString(), "星空下的约定" in texts && "转山转水" in texts && "格桑花开" !in texts)
    }
}
