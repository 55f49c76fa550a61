/*
 * Covers notices and push, starting with a like sent as another user through a raw HTTP request.
 * That like must reach the signed-in user as a push alias, a badge on the personal tab, and an
 * unread row in the message list that a click marks read. likeAs posts straight to the back end
 * with a token registered for the fan, so the notice exists before MainActivity opens. The paging
 * test seeds 41 notices and pulls up twice, checking the order and that none repeats.
 */
package com.valravex.music.social

import android.view.View
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import cn.jpush.android.api.JPushInterface
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.personal.MsgNoticeActivity
import com.valravex.music.fragment.PersonalFragment
import com.valravex.music.fragment.personal.MsgNoticeFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import server.MusicServer
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** Notices and push: pushes go to the signed-in user; what others do reaches me as a message, badges the personal tab, is listed and read. */
@RunWith(AndroidJUnit4::class)
class NoticesTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** Another user's app liking a post: its request to the back end, with that user's token. */
    private fun likeAs(user: String, post: String) {
        // A fresh random token is mapped to the given user in MusicServer.tokens, so the request
        // counts as that user's.
        val token = UUID.randomUUID().toString().also { MusicServer.tokens[it] = user }
        val http = URL(MusicServer.root + "ddMusic/app/dynamic/40/updateDynamicLike").openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        http.setRequestProperty("token", token)
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // Writes a form body holding the post id; use closes the output stream once the body is
        // written, before responseCode is read.
        http.outputStream.use { it.write("dynamicId=$post".toByteArray()) }
        // check throws IllegalStateException on any other status, failing the test before the app
        // is opened.
        check(http.responseCode == 200)
        http.disconnect()
    }

    @Test
    fun aLikeOnMyPostBadgesThePersonalTabAndIsListedAndRead() {
        val me = Host.signIn("等消息的人", Social.newUser("等消息的人"))["id"].asString
        val fan = Social.newUser("点赞的人")["id"].asString
        // My own post, with the id dn- plus my id, for the fan to like.
        MusicServer.db.getAsJsonArray("dynamics").add(MusicServer.obj("id" to "dn-$me", "userId" to me, "content" to "等赞的帖",
            "contentType" to 1, "images" to "", "createTime" to "2026-03-01 00:00:00"))
        likeAs(fan, "dn-$me")

        val main = Host.open(MainActivity::class.java).get()
        // An alias equal to my id means pushes are addressed to me.
        Host.idleUntil { JPushInterface.currentAlias() == me }
        assertEquals(me, JPushInterface.currentAlias())  // pushes are addressed to the signed-in user
        // tabMusic brings up the fragment tagged tag5, a PersonalFragment; vNotice is its badge.
        main.findViewById<View>(R.id.tabMusic).performClick()
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment?)?.view?.findViewById<View>(R.id.vNotice)?.visibility == View.VISIBLE }
        val personal = main.supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment
        assertEquals(View.VISIBLE, personal.requireView().findViewById<View>(R.id.vNotice).visibility)

        personal.requireView().findViewById<View>(R.id.iv_message).performClick()
        val notices = Host.follow(main, MsgNoticeActivity::class.java).get()
        Host.idleUntil { "点赞的人 赞了你的动态" in Host.texts(notices.window.decorView) }
        // Picks the MsgNoticeFragment whose view shows the like; single fails if none or more than
        // one do.
        val messages = notices.supportFragmentManager.fragments.filterIsInstance<MsgNoticeFragment>()
            .single { "点赞的人 赞了你的动态" in Host.texts(it.requireView()) }
        val list = messages.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvContent)
        val row = Social.row(list, "点赞的人 赞了你的动态")
        // A visible viewRead marks the row as unread.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.viewRead).visibility)
        row.findViewById<View>(R.id.linContent).performClick()
        // The row is looked up again on each check, since the list may rebind its views after the
        // click.
        Host.idleUntil { Social.row(list, "点赞的人 赞了你的动态").findViewById<View>(R.id.viewRead).visibility == View.GONE }

        assertEquals(View.GONE, Social.row(list, "点赞的人 赞了你的动态").findViewById<View>(R.id.viewRead).visibility)
        // The like's notice is the one with my userId; ?. makes records without a userId yield
        // null instead of throwing.
        val mine = MusicServer.list("notices").single { it["userId"]?.asString == me }
        assertTrue(mine.getAsJsonArray("readBy").any { it.asString == me })
    }

    /** Forty-one messages: the messages tab shows 20, and loading more twice shows the rest, newest first, each once. */
    @Test
    fun fortyOneMessagesAreAllListedOnceWhenMoreIsLoadedTwice() {
        val me = Host.signIn("消息多的人", Social.newUser("消息多的人"))["id"].asString
        (1..41).forEach { MusicServer.db.getAsJsonArray("notices").add(MusicServer.obj("id" to "nm-$me-$it", "userId" to me, "title" to "第${it}条消息",
            "content" to "第${it}条消息", "createTime" to "2026-04-01 00:%02d:00".format(it), "readBy" to listOf<String>())) }
        val notices = Host.open(MsgNoticeActivity::class.java).get()
        // Page 1 of the pager is the messages tab.
        notices.findViewById<ViewPager>(R.id.vPager).currentItem = 1
        val messages = notices.fragments[1] as MsgNoticeFragment
        // Pages hold 20 items: 20 after the first load, 40 after the first pull up and 41 after
        // the second.
        Host.idleUntil { messages.contentList.size == 20 }
        val refresh = messages.requireView().findViewById<SmartRefreshLayout>(R.id.refresh)
        Host.pull(refresh, down = false)  // a pull up at the list's end
        Host.idleUntil { messages.contentList.size == 40 }
        Host.pull(refresh, down = false)
        // Waits for at least 41 rather than exactly 41, so a repeated page still ends the wait and
        // the next check catches it.
        Host.idleUntil { messages.contentList.size >= 41 }
        // Newest first means titles 41 down to 1, each appearing once.
        assertEquals((41 downTo 1).map { "第${it}条消息" }, messages.contentList.map { it.title })
    }
}
