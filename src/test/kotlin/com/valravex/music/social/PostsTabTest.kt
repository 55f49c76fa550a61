/*
 * Exercises the posts tab and a post's own screen against MusicServer's db. The followed list
 * shows only the followed seed user's posts, and the recommended feed's row buttons write likes,
 * collects and follows to the server. A post opened on its own screen is marked read, then liked
 * and deleted by its author. Posts are seeded by adding JSON straight to the dynamics array, and
 * each check reads the server's records after idling until they reflect the app's requests.
 */
package com.valravex.music.social

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.RecomDynamicActivity
import com.valravex.music.bean.RecomBean
import com.valravex.music.fragment.ForumFragment
import com.valravex.music.fragment.NewRecomFragment
import com.valravex.music.fragment.dynamic.DynamicFragment
import com.valravex.music.popup.PopupMusicDynamic
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith

/** The posts tab: followed posts, the recommended feed with like, collect and follow; a post on its own screen. */
@RunWith(AndroidJUnit4::class)
class PostsTabTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun followedPostsShowAndTheFeedLikesCollectsAndFollows() {
        val me = Host.signIn("看帖的人", Social.newUser("看帖的人"))["id"].asString
        val poster = Social.newUser("山那边")
        // us1 is a seeded user whose posts the followed list is expected to show.
        Social.follow(me, "us1")
        // This post's author is not followed, and its 2099 time sorts it ahead of present-day
        // posts in the recommended feed.
        server.MusicServer.db.getAsJsonArray("dynamics").add(server.MusicServer.obj("id" to "dx-" + poster["id"].asString,
            "userId" to poster["id"].asString, "content" to "河边的歌声", "contentType" to 1, "images" to "", "createTime" to "2099-01-01 00:00:00"))
        val main = Host.open(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tabDynamic).performClick()
        // The followed list's fragment appears only after the tab click has been processed.
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is DynamicFragment } }
        val followed = main.supportFragmentManager.fragments.filterIsInstance<DynamicFragment>().single()
        Host.idleUntil { followed.dynamicList.isNotEmpty() }
        val rows = followed.dynamicList.map { it.content }
        assertTrue(rows.toString(), "雪山下的清晨" in rows && "新歌发布啦" in rows)
        // Every row must be by us1, so the unfollowed poster's post must not appear here.
        assertTrue(rows.toString(), followed.dynamicList.all { it.userId == "us1" })
        val forum = main.supportFragmentManager.findFragmentByTag("tag3") as ForumFragment
        Host.idleUntil { forum.requireView().findViewById<View>(R.id.vDynamic).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, forum.requireView().findViewById<View>(R.id.vDynamic).visibility)  // unread followed posts

        // the recommended feed: like, collect and follow the poster of a post
        main.findViewById<View>(R.id.tvNews).performClick()
        val feed = main.supportFragmentManager.fragments.filterIsInstance<NewRecomFragment>().single()
        val list = feed.requireView().findViewById<RecyclerView>(R.id.rvMediaList)
        val row = Social.row(list, "河边的歌声")
        // Like, collect and follow run in turn, each waiting for its own result before the next
        // click.
        row.findViewById<View>(R.id.llLike).performClick()
        Host.idleUntil { row.findViewById<TextView>(R.id.tvLikeCount).text == "1" }
        row.findViewById<View>(R.id.llFavorite).performClick()
        Host.idleUntil { row.findViewById<TextView>(R.id.tvFavoriteCount).text == "1" }
        row.findViewById<View>(R.id.ivFollow).performClick()
        Host.idleUntil { Social.records("follows").any { it["userId"].asString == me && it["followId"].asString == poster["id"].asString } }

        // The server's record must now list me in both likedBy and collectedBy, with a follows
        // record from me to the poster.
        val post = Social.records("dynamics").single { it["id"].asString == "dx-" + poster["id"].asString }
        assertEquals("1", row.findViewById<TextView>(R.id.tvLikeCount).text)
        assertTrue(post.getAsJsonArray("likedBy").any { it.asString == me })
        assertTrue(post.getAsJsonArray("collectedBy").any { it.asString == me })
        assertTrue(Social.records("follows").any { it["userId"].asString == me && it["followId"].asString == poster["id"].asString })
    }

    @Test
    fun aPostOpenedOnItsOwnIsMarkedReadLikedAndDeletedByItsAuthor() {
        val me = Host.signIn("回看的人", Social.newUser("回看的人"))["id"].asString
        Host.open(MainActivity::class.java)
        Host.idleUntil { MyApp.userBean?.id == me }  // the user info the main screen fetches
        server.MusicServer.db.getAsJsonArray("dynamics").add(server.MusicServer.obj("id" to "dr-$me", "userId" to me,
            "content" to "回看这一条", "contentType" to 1, "images" to "", "createTime" to "2026-03-01 00:00:00"))
        // as the my-comments list opens a post: with the post it fetched
        val post = com.google.gson.Gson().fromJson(Social.fetch("app/dynamic/120/getDynamicDetail?dynamicId=dr-$me"), RecomBean::class.java)
        val screen = Host.open(RecomDynamicActivity::class.java, Intent(ApplicationProvider.getApplicationContext(), RecomDynamicActivity::class.java)
            .putExtra("RecomBean", post)).get()
        val record = { Social.records("dynamics").singleOrNull { it["id"].asString == "dr-$me" } }
        // Opening the screen marks the post read, which shows up as my id in its readBy array.
        Host.idleUntil { record()?.getAsJsonArray("readBy")?.any { it.asString == me } == true }
        assertTrue(record()!!.getAsJsonArray("readBy").any { it.asString == me })

        // The like appears on screen as 1 and on the server as my id in likedBy.
        screen.findViewById<View>(R.id.llLike).performClick()
        Host.idleUntil { screen.findViewById<TextView>(R.id.tvLikeCount).text.toString() == "1" }
        assertTrue(record()!!.getAsJsonArray("likedBy").any { it.asString == me })
        assertEquals("1", screen.findViewById<TextView>(R.id.tvLikeCount).text.toString())

        screen.findViewById<View>(R.id.llMode).performClick()
        // popupMusicDetail is private and reached by reflection; it is the popup that the llMode
        // click opened.
        val more = RecomDynamicActivity::class.java.getDeclaredField("popupMusicDetail").apply { isAccessible = true }.get(screen) as PopupMusicDynamic
        more.findViewById<View>(R.id.ctContent1).performClick()  // delete: the author's own post
        // Deleting removes the record, so the lookup gives null.
        Host.idleUntil { record() == null }
        assertEquals(null, record())
    }
}
