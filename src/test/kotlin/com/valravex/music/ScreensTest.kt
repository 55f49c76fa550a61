/*
 * Opens each screen directly with the extras it reads and checks that its layout shows the
 * expected texts or views. The server starts once for the class, Host.startProviders runs before
 * each test and Host.closeAll closes everything after each, so every test works with screens it
 * opened itself. Every screen goes through open, which passes only the extras and waits briefly.
 * assertShows then compares against the texts Host.texts collects from the window's decor view.
 */
package com.valravex.music

import android.app.Activity
import android.os.Bundle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.activity.AllMusicPlayActivity
import com.valravex.music.activity.SearchDataActivity
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.home.CateDetailActivity
import com.valravex.music.activity.music.LockScreenActivity
import com.valravex.music.activity.musician.WithdrawalActivity
import com.valravex.music.activity.personal.MsgNoticeActivity
import com.valravex.music.activity.personal.MyCoatingActivity
import com.valravex.music.activity.personal.MyCommentActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.CategoryBean
import com.valravex.music.bean.Music
import com.valravex.music.fragment.singer.SingerMusicFragment
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The screens written for the app open with their layouts, started as the app starts them. */
@RunWith(AndroidJUnit4::class)
class ScreensTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * The Intent carries only the extras, because the class is passed to Host.open separately. A
     * screen that needs no extras gets an empty Bundle by default.
     */
    private fun <T : Activity> open(type: Class<T>, extras: Bundle = Bundle()): T {
        // Host.idleUntil(1) gives the screen's posted work a short, bounded wait before the caller
        // reads its views.
        val activity = Host.open(type, android.content.Intent().putExtras(extras)).get()
        Host.idleUntil(1)
        return activity
    }

    private fun assertShows(activity: Activity, vararg texts: String) {
        val shown = Host.texts(activity.window.decorView)
        // containsAll only needs each expected text to appear somewhere, so extra texts and their
        // order are ignored. On failure the message prints the whole list of shown texts.
        assertTrue("$shown", shown.containsAll(texts.toList()))
    }

    @Test
    fun screensOpenWithTheirLayouts() {
        assertShows(open(WebActivity::class.java, Bundle().apply { putString("title", "服务协议"); putString("data", "<p>内容</p>") }), "服务协议")
        val search = open(SearchDataActivity::class.java, Bundle().apply { putString("name", "格桑"); putInt("index", 1) })
        assertShows(search, search.getString(R.string.tips_all), search.getString(R.string.tips_music))
        assertShows(open(CateDetailActivity::class.java, Bundle().apply { putSerializable("data", CategoryBean().apply { id = "601"; name = "民谣" }) }), "民谣")
        val notice = open(MsgNoticeActivity::class.java)
        assertShows(notice, notice.getString(R.string.tips_message_notice))
        val coating = open(MyCoatingActivity::class.java)
        assertShows(coating, coating.getString(R.string.my_coating_title))
        val comment = open(MyCommentActivity::class.java)
        assertShows(comment, comment.getString(R.string.tips_my_evaluate))
        assertShows(open(WithdrawalActivity::class.java), "提现")
        // Only the presence of tvName is checked on this screen, not any text in it.
        assertNotNull(open(LockScreenActivity::class.java).findViewById(R.id.tvName))
        val songs = arrayListOf(Music().apply { id = 1; name = "格桑花开"; music = "song1.mp3"; priceType = 0 })
        // The song list goes in as a serializable ArrayList under dataList. musicId 1 matches the
        // single song's id, and that song's name must then be on screen.
        assertShows(open(AllMusicPlayActivity::class.java, Bundle().apply { putSerializable("dataList", songs); putInt("musicId", 1) }), "格桑花开")
    }

    @Test
    fun theSingerScreenHoldsItsSongsTab() {
        val singer = open(SingerDetailActivity::class.java, Bundle().apply { putString("id", "s1") })
        // single() fails if the activity holds no SingerMusicFragment or more than one, so this
        // also checks the tab is added exactly once. requireView throws if the fragment has no
        // view yet.
        val songs = singer.supportFragmentManager.fragments.filterIsInstance<SingerMusicFragment>().single()
        assertNotNull(songs.requireView().findViewById(R.id.rvMusic))
    }
}
