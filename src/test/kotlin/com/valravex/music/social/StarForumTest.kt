/*
 * Seeds the server's moments with posts by a fresh signed-in user and by another fresh user, then
 * drives the main screen's Tibetan tab and a post's page under Robolectric. After each action it
 * checks both the screen and the server's moments, momentComments and follows records. moment adds
 * a post whose id comes from its author's id, and detailOf opens a post's page from a list row and
 * waits until it is loaded. The first test relies on its order: the like, comment and follow on
 * the other user's post come before the user's own post is opened and deleted.
 */
package com.valravex.music.social

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.home.StarForumDetailActivity
import com.valravex.music.fragment.dynamic.NewsFragment
import com.valravex.music.fragment.dynamic.StarForumFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.MusicServer

/** The Tibetan tab: official posts and the star forum with its likes; a forum post's page: like, comment, follow, delete. */
@RunWith(AndroidJUnit4::class)
class StarForumTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    private fun moment(by: String, content: String, time: String) = MusicServer.db.getAsJsonArray("moments").add(
        MusicServer.obj("id" to "m-$by", "userId" to by, "content" to content, "type" to 0, "file" to "", "createTime" to time))

    private fun detailOf(main: MainActivity, list: RecyclerView, content: String): StarForumDetailActivity {
        // The click goes to the row's rlBottom view, not to the row itself.
        Social.row(list, content).findViewById<View>(R.id.rlBottom).performClick()
        val detail = Host.follow(main, StarForumDetailActivity::class.java).get()
        // The page fills in its text after it opens, so the test waits until tvContent shows the
        // expected post.
        Host.idleUntil { detail.findViewById<TextView>(R.id.tvContent).text == content }
        return detail
    }

    @Test
    fun theForumListsAndLikesAndAPostIsCommentedFollowedAndDeleted() {
        val me = Host.signIn("星迷", Social.newUser("星迷"))["id"].asString
        val star = Social.newUser("星光")["id"].asString
        moment(star, "星光的新帖", "2099-01-02 00:00:00")
        moment(me, "我的星帖", "2099-01-01 00:00:00")
        val main = Host.open(MainActivity::class.java).get()
        Host.idleUntil { MyApp.userBean?.id == me }  // the user info the main screen fetches
        main.findViewById<View>(R.id.tabTibetan).performClick()
        // The tab's fragments are created after the click, and single on the next line also fails
        // if two forum fragments exist.
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is StarForumFragment && it.view != null } }
        val forum = main.supportFragmentManager.fragments.filterIsInstance<StarForumFragment>().single()
        val list = forum.requireView().findViewById<RecyclerView>(R.id.rvForumEvaluate)
        // the tab's other page: the official posts
        val news = main.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
        // The test does not seed this official post, so it must come from the server's data; row
        // raises an error if no row shows it.
        assertTrue(Host.texts(Social.row(news.requireView().findViewById(R.id.rvMusicAlbum), "新歌发布啦")).contains("新歌发布啦"))

        val like = Social.row(list, "星光的新帖").findViewById<TextView>(R.id.tvHotNum)
        like.performClick()
        Host.idleUntil { like.text == "1" }
        assertEquals("1", like.text)
        assertTrue(MusicServer.list("moments").single { it["id"].asString == "m-$star" }.getAsJsonArray("likedBy").any { it.asString == me })

        val detail = detailOf(main, list, "星光的新帖")
        detail.findViewById<EditText>(R.id.editContent).setText("今晚一定来")
        detail.findViewById<View>(R.id.tvSubmit).performClick()
        Host.idleUntil { "今晚一定来" in Host.texts(detail.findViewById(R.id.rvEvaluate)) }
        assertTrue(Host.texts(detail.findViewById(R.id.rvEvaluate)).toString(), "今晚一定来" in Host.texts(detail.findViewById(R.id.rvEvaluate)))
        detail.findViewById<View>(R.id.tvFollow).performClick()
        // "已关注" is the label the button shows after a follow; the record is then checked on the
        // server.
        Host.idleUntil { detail.findViewById<TextView>(R.id.tvFollow).text == "已关注" }
        assertTrue(Social.records("follows").any { it["userId"].asString == me && it["followId"].asString == star })
        // Closes the first post's page before the user's own post is opened from the same list.
        detail.finish()

        val mine = detailOf(main, list, "我的星帖")
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tvDel).visibility)
        mine.findViewById<View>(R.id.tvDel).performClick()
        // Deleting asks for confirmation first, and tv_sure is the confirm button of the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil { mine.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(mine).resultCode)
        assertTrue(MusicServer.list("moments").none { it["id"].asString == "m-$me" })
    }

    @Test
    fun anEmptyCommentIsNotSentAndAnotherUsersPostCannotBeDeleted() {
        val me = Host.signIn("路人", Social.newUser("路人"))["id"].asString
        val other = Social.newUser("别人")["id"].asString
        moment(other, "别人的帖", "2099-02-01 00:00:00")
        val main = Host.open(MainActivity::class.java).get()
        Host.idleUntil { MyApp.userBean?.id == me }  // the user info the main screen fetches
        main.findViewById<View>(R.id.tabTibetan).performClick()
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is StarForumFragment && it.view != null } }
        val forum = main.supportFragmentManager.fragments.filterIsInstance<StarForumFragment>().single()
        val detail = detailOf(main, forum.requireView().findViewById(R.id.rvForumEvaluate), "别人的帖")
        // Sends with the comment box still empty, which should give only a toast and store no
        // comment.
        detail.findViewById<View>(R.id.tvSubmit).performClick()
        assertTrue(Social.toastShown("请输入评论内容"))
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvDel).visibility)
        assertTrue(MusicServer.list("momentComments").none { it["userId"].asString == me })
    }
}
