/*
 * Drives the app's comment flows under Robolectric against MusicServer's JSON db. Helpers write a
 * post or an article straight into that db, open the recommended feed through the main screen's
 * tabs, and reach the popups a feed row's view holder keeps by reading its private field. Each
 * test signs in a fresh user, acts through the views, then checks both what the screens show and
 * what the server's records hold. The server starts once for the class, Host.startProviders runs
 * before each test and Host.closeAll after it. Tests therefore share one db and keep their data
 * apart with random ids and unique texts.
 */
package com.valravex.music.social

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.RecomDynamicActivity
import com.valravex.music.activity.home.DynamicDetailActivity
import com.valravex.music.activity.personal.MyCommentActivity
import com.valravex.music.fragment.NewRecomFragment
import com.valravex.music.fragment.personal.MyCommentFragment
import com.valravex.music.popup.PopupRecomList
import com.valravex.music.popup.PopupTextDynamic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import server.MusicServer
import java.util.UUID

/** A post's comments from the feed (its comment popup, its text popup, the posts I commented on) and an article's page. */
@RunWith(AndroidJUnit4::class)
class PostCommentsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * Six characters of a random UUID, added to ids and post texts so that records from tests
     * sharing the server's db do not clash.
     */
    private fun uid() = UUID.randomUUID().toString().take(6)

    /** A post of [author]'s, newest of all, so the feed shows it first. */
    private fun post(author: String, content: String): String = ("dc-" + uid()).also {
        // The post is appended to the db's dynamics array, so the app sees it on its next fetch;
        // the 2099 createTime sorts after any present-day time.
        MusicServer.db.getAsJsonArray("dynamics").add(MusicServer.obj("id" to it, "userId" to author, "content" to content,
            "contentType" to 1, "images" to "", "createTime" to "2099-06-01 00:00:00", "visibility" to 0))
    }

    /** An article the back office published (the seed has none). */
    private fun article(title: String): String = ("a-" + uid()).also {
        // The articles array is created on first use; without it getAsJsonArray would give null
        // and the add below would throw.
        if (MusicServer.db["articles"] == null) MusicServer.db.add("articles", JsonArray())
        // views starts at 7 so that the page's own reading can be checked as 8, and likedBy starts
        // empty for the like toggle.
        MusicServer.db.getAsJsonArray("articles").add(MusicServer.obj("id" to it, "type" to 1, "title" to title, "content" to "<p>$title</p>",
            "img" to "{base}files/a.png", "createTime" to "2026-03-05 10:00:00", "views" to 7, "objId" to "1", "objType" to "0", "likedBy" to JsonArray()))
    }

    /** The recommended feed of the posts tab, as the user reaches it. */
    private fun feed(): RecyclerView {
        val main = Host.open(MainActivity::class.java).get()
        // The feed switch tvNews exists only once the posts tab has inflated, hence the wait
        // before clicking it.
        main.findViewById<View>(R.id.tabDynamic).performClick()
        Host.idleUntil { main.findViewById<View>(R.id.tvNews) != null }
        main.findViewById<View>(R.id.tvNews).performClick()
        // single() fails the test if the feed fragment is missing or was added twice.
        val feed = main.supportFragmentManager.fragments.filterIsInstance<NewRecomFragment>().single()
        return feed.requireView().findViewById(R.id.rvMediaList)
    }

    /** A popup the feed row [row] of [list] keeps (its view holder's field [name]). */
    private fun <T> popupOf(list: RecyclerView, row: View, name: String): T {
        // The popup is read by the holder's private field name through reflection, so renaming
        // that field in the adapter breaks these tests; the unchecked cast fails only where the
        // value is used.
        val holder = list.getChildViewHolder(row)
        @Suppress("UNCHECKED_CAST")
        return holder.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(holder) as T
    }

    @Test
    fun aPostIsCommentedFromTheFeedCountedListedAsMineAndTheCommentDeleted() {
        // A fresh commenter and a fresh poster mean the count starts at 0 and the popup can hold
        // only this test's comment.
        Host.signIn("评帖的人", Social.newUser("评帖的人"))
        val poster = Social.newUser("发帖的人")
        val content = "草原上的晚风" + uid()
        val id = post(poster["id"].asString, content)
        val list = feed()
        val row = Social.row(list, content)
        assertEquals("0", row.findViewById<TextView>(R.id.tvCommentCount).text.toString())

        // the post's text on its own popup
        row.findViewById<View>(R.id.tv_mode).performClick()
        // The field name here is spelled exactly as the holder declares it, in lower case, unlike
        // popupRecomList below.
        val text = popupOf<PopupTextDynamic>(list, row, "popuptextdynamic")
        // The popup shows only after the click has been processed, so the test idles until
        // isShowing before reading its views.
        Host.idleUntil(2) { text.isShowing }
        assertEquals(content, text.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals("@发帖的人", text.findViewById<TextView>(R.id.tvNickName).text.toString())
        text.dismiss()

        // the comment popup: written, sent, listed under my name
        row.findViewById<View>(R.id.llComment).performClick()
        val popup = popupOf<PopupRecomList>(list, row, "popupRecomList")
        Host.idleUntil(2) { popup.isShowing }
        // editComment and tvSend are nullable fields, and !! makes the test fail at once if the
        // popup has not set them.
        popup.editComment!!.setText("风里有歌")
        popup.tvSend!!.performClick()
        Host.idleUntil { popup.musicList.any { it.content == "风里有歌" } }
        // Exactly one entry, read as nickname/content, shows that the popup lists only this post's
        // comments, under the signed-in user's name.
        assertEquals(listOf("评帖的人/风里有歌"), popup.musicList.map { it.nickname + "/" + it.content })

        // counted on the post: the feed opened again shows it
        val again = feed()
        assertEquals("1", Social.row(again, content).findViewById<TextView>(R.id.tvCommentCount).text.toString())

        // the posts I commented on: my comment with the post, which opens on its own page
        val mine = Host.open(MyCommentActivity::class.java).get()
        mine.findViewById<ViewPager>(R.id.vPager).currentItem = 5
        val posts = mine.supportFragmentManager.fragments.filterIsInstance<MyCommentFragment>().single()
        Host.idleUntil { "风里有歌" in Host.texts(posts.requireView()) }
        assertTrue(Host.texts(posts.requireView()).toString(),
            Host.texts(posts.requireView()).containsAll(listOf("评帖的人", "风里有歌", content, "发帖的人")))
        posts.requireView().findViewById<View>(R.id.linMusic).performClick()
        // The row's click starts RecomDynamicActivity; the wait for that started intent comes
        // before Host.follow builds the activity.
        Host.idleUntil { org.robolectric.Shadows.shadowOf(mine).peekNextStartedActivity() != null }
        val page = Host.follow(mine, RecomDynamicActivity::class.java).get()
        assertEquals("1", page.findViewById<TextView>(R.id.tvCommentCount).text.toString())

        // deleted from there: gone from the list and from the post's count
        posts.requireView().findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil { posts.contentList.isEmpty() }
        assertTrue(posts.contentList.isEmpty())
        // The server is checked as well: no comment is left with the post's id as its fkId, and
        // the detail endpoint reports commentCount 0.
        assertFalse(MusicServer.list("comments").any { it["fkId"].asString == id })
        assertEquals(0, Social.fetch("app/dynamic/120/getDynamicDetail?dynamicId=$id").asJsonObject["commentCount"].asInt)
    }

    @Test
    fun anArticleIsReadCommentedAndLikedOnItsPage() {
        // The user's id is kept so that the article's likedBy array can be checked later.
        val me = Host.signIn("读文章的人", Social.newUser("读文章的人"))["id"].asString
        val id = article("高原音乐节")
        // nothing in the app starts this page: opened as Android would, with the extras it reads
        val page = Host.open(DynamicDetailActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), DynamicDetailActivity::class.java)
            .putExtra("id", id).putExtra("type", 1)).get()
        // tvCommentNum shows the count in brackets; waiting for (0) also waits for the article's
        // data to arrive.
        val comments = page.findViewById<TextView>(R.id.tvCommentNum)
        Host.idleUntil { comments.text.toString() == "(0)" }
        assertEquals("高原音乐节", page.findViewById<TextView>(R.id.tvArticleTitle).text.toString())
        assertEquals("8", page.findViewById<TextView>(R.id.tvNum).text.toString())  // this reading counted
        // These texts come with the article's objId "1" and objType "0".
        assertTrue(Host.texts(page.window.decorView).toString(), Host.texts(page.window.decorView).containsAll(listOf("歌曲：格桑花开", "卓玛")))

        page.findViewById<EditText>(R.id.editContent).setText("今年一定要去")
        page.findViewById<View>(R.id.tvSend).performClick()
        // After sending, the count goes to (1), the text appears with the sender's name, and the
        // edit box is emptied, as checked below.
        Host.idleUntil { comments.text.toString() == "(1)" && "今年一定要去" in Host.texts(page.window.decorView) }
        assertEquals("(1)", comments.text.toString())
        assertTrue(Host.texts(page.window.decorView).containsAll(listOf("今年一定要去", "读文章的人")))
        assertEquals("", page.findViewById<EditText>(R.id.editContent).text.toString())

        val likes = page.findViewById<TextView>(R.id.tvLikeNum)
        // The lambda reads the server's record afresh on each call, so it reflects the like state
        // after each click.
        val liked = { MusicServer.list("articles").single { it["id"].asString == id }.getAsJsonArray("likedBy").any { it.asString == me } }
        // Two clicks toggle the like: the screen goes from 0 to 1 and back to 0, and the user's id
        // is added to likedBy and then removed.
        likes.performClick()
        Host.idleUntil { likes.text.toString() == "1" }
        assertTrue(liked())
        likes.performClick()
        Host.idleUntil { likes.text.toString() == "0" }
        assertFalse(liked())
    }

    @Test
    fun anEmptyCommentIsRefusedAndAGoneArticleSaysSo() {
        Host.signIn("空评的人", Social.newUser("空评的人"))
        val content = "没人说话的帖子" + uid()
        val id = post(Social.newUser("发帖的人")["id"].asString, content)
        val list = feed()
        val row = Social.row(list, content)
        row.findViewById<View>(R.id.llComment).performClick()
        val popup = popupOf<PopupRecomList>(list, row, "popupRecomList")
        // Two spaces count as no comment: the send is refused with the alert_comment toast.
        popup.editComment!!.setText("  ")
        popup.tvSend!!.performClick()
        val alert = ApplicationProvider.getApplicationContext<android.app.Application>().getString(R.string.alert_comment)
        assertTrue(Social.toastShown(alert))

        // This article page is opened without the type extra, and it is kept as a controller, so
        // page.get() is called each time it is used.
        val page = Host.open(DynamicDetailActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), DynamicDetailActivity::class.java)
            .putExtra("id", article("无人评论的文章")))
        Host.idleUntil { page.get().findViewById<TextView>(R.id.tvCommentNum).text.toString() == "(0)" }
        // Clearing the first toast means the next check can pass only on a toast from this page's
        // send.
        org.robolectric.shadows.ShadowToast.reset()
        page.get().findViewById<View>(R.id.tvSend).performClick()
        assertTrue(Social.toastShown(alert))
        // The idle gives any request started by the empty send time to complete before the count
        // is read again.
        Host.idleUntil(1)
        assertEquals("(0)", page.get().findViewById<TextView>(R.id.tvCommentNum).text.toString())
        assertFalse(MusicServer.list("comments").any { it["fkId"].asString == id })

        // an article taken down: the page says so and shows nothing of it
        val gone = Host.open(DynamicDetailActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), DynamicDetailActivity::class.java)
            .putExtra("id", "a-gone")).get()
        assertTrue(Social.toastShown("内容不存在或已删除"))
        assertEquals("", gone.findViewById<TextView>(R.id.tvArticleTitle).text.toString())
    }
}
