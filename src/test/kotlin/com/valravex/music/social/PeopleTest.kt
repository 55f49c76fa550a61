/*
 * Walks through the people screens, with posts seeded straight into MusicServer's dynamics. One
 * path goes from the feed to a singer's page, follows them and lists their posts. It then finds
 * them in my follows, unfollows them, and still sees them among my fans. The other path goes from
 * the personal tab to my posts, deletes one and makes another private. post and personalTab are
 * the shared setup, and each step checks what the screen shows as well as the records read back
 * through Social.records.
 */
package com.valravex.music.social

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.UpdateDynamicVisibilityActivity
import com.valravex.music.activity.personal.MyCallActivity
import com.valravex.music.activity.personal.MyFansActivity
import com.valravex.music.activity.personal.MyLondonActivity
import com.valravex.music.activity.personal.PersonalMainActivity
import com.valravex.music.fragment.NewRecomFragment
import com.valravex.music.fragment.PersonalFragment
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

/** People: a user's page (follow, their posts), my follows and fans, my posts (delete, who may see them). */
@RunWith(AndroidJUnit4::class)
class PeopleTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * Adds a text post (contentType 1, no images) by the given user, with the given id and
     * createTime.
     */
    private fun post(by: String, id: String, content: String, time: String) = MusicServer.db.getAsJsonArray("dynamics").add(
        MusicServer.obj("id" to id, "userId" to by, "content" to content, "contentType" to 1, "images" to "", "createTime" to time))

    /**
     * Clicking tabMusic brings up the fragment tagged tag5; its view must exist before the
     * fragment is returned, because callers use requireView.
     */
    private fun personalTab(main: MainActivity): PersonalFragment {
        main.findViewById<View>(R.id.tabMusic).performClick()
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment?)?.view != null }
        return main.supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment
    }

    @Test
    fun aUsersPageFromTheFeedFollowsThemAndShowsTheirPostsThenMyFollowsAndFansListThem() {
        val me = Host.signIn("找人的人", Social.newUser("找人的人"))["id"].asString
        val singer = Social.newUser("远方的歌手")["id"].asString
        post(singer, "dp-$singer", "远方来信", "2099-03-01 00:00:00")
        val main = Host.open(MainActivity::class.java).get()
        // tabDynamic shows the fragment tagged tag3; tvNews then brings in the NewRecomFragment
        // feed, and single fails if there is more than one.
        main.findViewById<View>(R.id.tabDynamic).performClick()
        Host.idleUntil { main.supportFragmentManager.findFragmentByTag("tag3")?.view != null }
        main.findViewById<View>(R.id.tvNews).performClick()
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is NewRecomFragment && it.view != null } }
        val feed = main.supportFragmentManager.fragments.filterIsInstance<NewRecomFragment>().single()
        // The avatar on the singer's post row leads to their page.
        Social.row(feed.requireView().findViewById(R.id.rvMediaList), "远方来信").findViewById<View>(R.id.ivActionAvatar).performClick()

        val page = Host.follow(main, PersonalMainActivity::class.java).get()
        Host.idleUntil { page.findViewById<TextView>(R.id.tvNickname).text == "远方的歌手" }
        // Before following, the button reads 关注; after the click it reads 已关注, and a record from
        // me to the singer exists.
        assertEquals("关注", page.findViewById<TextView>(R.id.btnFollow).text)
        page.findViewById<View>(R.id.btnFollow).performClick()
        Host.idleUntil { page.findViewById<TextView>(R.id.btnFollow).text == "已关注" }
        assertTrue(Social.records("follows").any { it["userId"].asString == me && it["followId"].asString == singer })
        // tv_title2 shows the singer's posts in rvRadioStation.
        page.findViewById<View>(R.id.tv_title2).performClick()
        Host.idleUntil { "远方来信" in Host.texts(page.findViewById(R.id.rvRadioStation)) }
        assertTrue(Host.texts(page.findViewById(R.id.rvRadioStation)).toString(), "远方来信" in Host.texts(page.findViewById(R.id.rvRadioStation)))

        // my follows, from the personal tab: listed, then unfollowed
        Social.follow(singer, me)  // they follow back: a fan
        // The singer follows me back before my follows list loads, which the row's mutual label
        // depends on.
        val personal = personalTab(main)
        personal.requireView().findViewById<View>(R.id.tvUserCall).performClick()
        val follows = Host.follow(main, MyCallActivity::class.java).get()
        Host.idleUntil { "远方的歌手" in Host.texts(follows.window.decorView) }
        val row = Social.row(follows.findViewById(R.id.rvContent), "远方的歌手")
        // A mutual follow shows the tips_ygz_mutual label; clicking it asks for confirmation
        // before unfollowing.
        assertEquals(main.getString(R.string.tips_ygz_mutual), row.findViewById<TextView>(R.id.ctItemStatus).text.toString())  // they follow back
        row.findViewById<View>(R.id.ctItemStatus).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // First the follow record from me to the singer must go, then the row must leave the list.
        Host.idleUntil { Social.records("follows").none { it["userId"].asString == me && it["followId"].asString == singer } }
        Host.idleUntil { "远方的歌手" !in Host.texts(follows.window.decorView) }
        assertFalse("远方的歌手" in Host.texts(follows.window.decorView))
        // Finishes the follows screen before the fans screen is opened from main.
        follows.finish()

        // The singer is still listed as a fan, because only my follow of them was removed.
        personal.requireView().findViewById<View>(R.id.tvUserFons).performClick()
        val fans = Host.follow(main, MyFansActivity::class.java).get()
        Host.idleUntil { "远方的歌手" in Host.texts(fans.window.decorView) }
        assertTrue("远方的歌手" in Host.texts(fans.window.decorView))
    }

    @Test
    fun myPostsAreListedDeletedAndMadePrivate() {
        val me = Host.signIn("写帖的人", Social.newUser("写帖的人"))["id"].asString
        post(me, "dm1-$me", "要删的帖", "2099-04-01 00:00:00")
        post(me, "dm2-$me", "私密的帖", "2099-04-02 00:00:00")
        val main = Host.open(MainActivity::class.java).get()
        val personal = personalTab(main)
        // The menu is used only after MyApp.userBean holds my id.
        Host.idleUntil { com.valravex.music.MyApp.userBean?.id == me }
        val menu = personal.requireView().findViewById<RecyclerView>(R.id.rvUserMenu)
        // The menu needs more than three entries so that position 3, the entry that opens my
        // posts, exists.
        Host.idleUntil { (menu.adapter?.itemCount ?: 0) > 3 }
        menu.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.itemParent).performClick()
        val mine = Host.follow(main, MyLondonActivity::class.java).get()
        val list = mine.findViewById<RecyclerView>(R.id.rvContent)
        Host.idleUntil { "要删的帖" in Host.texts(list) }

        // tvdelete asks for confirmation; tv_sure on the latest dialog confirms it.
        Social.row(list, "要删的帖").findViewById<View>(R.id.tvdelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil { "要删的帖" !in Host.texts(list) }
        // The post must also be gone from the stored dynamics.
        assertTrue(Social.records("dynamics").none { it["id"].asString == "dm1-$me" })

        // tvchange opens the visibility screen for the post about to be made private.
        Social.row(list, "私密的帖").findViewById<View>(R.id.tvchange).performClick()
        val who = Host.follow(mine, UpdateDynamicVisibilityActivity::class.java).get()
        val choices = who.findViewById<RecyclerView>(R.id.rvSystemSet)
        // Picks the row labelled 私密; tvLogOut then submits the choice, and the screen finishes.
        Social.row(choices, "私密").findViewById<View>(R.id.linContent).performClick()
        who.findViewById<View>(R.id.tvLogOut).performClick()
        Host.idleUntil { who.isFinishing }
        // The private choice is stored as visibility 3 on that post.
        assertEquals(3, Social.records("dynamics").single { it["id"].asString == "dm2-$me" }["visibility"].asInt)
    }
}
