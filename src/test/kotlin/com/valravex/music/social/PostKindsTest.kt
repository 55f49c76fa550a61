/*
 * Robolectric tests drive the app's screens against an in-process MusicServer whose JSON db they
 * seed and read back. Private helpers insert raw post records, sign a fresh user in, switch
 * MainActivity tabs, open the publish screen through the forum's popup and answer the system
 * picker. Each test clicks through the UI, waits with Host.idleUntil for asynchronous work, then
 * asserts on the widgets and on the server's records and uploads. Post ids and record lookups are
 * keyed on users each test creates, so tests sharing one server do not read each other's data.
 */
package com.valravex.music.social

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.RecomDynamicListActivity
import com.valravex.music.activity.SettingActivity
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.activity.personal.MyCallActivity
import com.valravex.music.activity.personal.MyCollectActivity
import com.valravex.music.activity.personal.PrivateLetterActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.adapter.MediaListAdapter
import com.valravex.music.fragment.ForumFragment
import com.valravex.music.fragment.NewDynamicFragment
import com.valravex.music.fragment.NewRecomFragment
import com.valravex.music.fragment.PersonalFragment
import com.valravex.music.fragment.dynamic.NewsFragment
import com.valravex.music.fragment.personal.ArticleFragment
import com.valravex.music.popup.PopupMusicDynamic
import com.valravex.music.popup.PopupPublish
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.MusicServer
import java.io.File
import java.util.Base64

/** Kinds of posts and their lists: a list of posts on its own screen, video posts, official posts, a user's posts and
 *  my collected and liked ones (paged), and the way to the private letters from the personal tab. */
@RunWith(AndroidJUnit4::class)
class PostKindsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * Appends a post straight to the server's dynamics array without going through the app:
     * contentType 1, no images, visibility 0. likedBy and collectedBy become arrays holding at
     * most the one given user id, or stay empty when null, which is how a post is placed in that
     * user's liked or collected list.
     */
    private fun post(by: String, id: String, content: String, time: String, official: Int = 0, likedBy: String? = null, collectedBy: String? = null) =
        MusicServer.db.getAsJsonArray("dynamics").add(MusicServer.obj("id" to id, "userId" to by, "content" to content, "contentType" to 1,
            "images" to "", "createTime" to time, "official" to official, "visibility" to 0).also { d ->
            d.add("likedBy", JsonArray().also { a -> likedBy?.let(a::add) })
            d.add("collectedBy", JsonArray().also { a -> collectedBy?.let(a::add) })
        })

    /**
     * Yields null once the post is deleted; singleOrNull also yields null if two records share the
     * id, so a duplicate id would look like a missing post.
     */
    private fun record(id: String) = Social.records("dynamics").singleOrNull { it["id"].asString == id }

    /**
     * Creates the user, marked with official set to 1 when asked, signs in and opens the main
     * screen; returns the new user's id with the activity.
     */
    private fun signedIn(name: String, official: Boolean = false): Pair<String, MainActivity> {
        val me = Host.signIn(name, Social.newUser(name).also { if (official) it.addProperty("official", 1) })["id"].asString
        val main = Host.open(MainActivity::class.java).get()
        // Later steps rely on the app knowing the signed-in account, so nothing proceeds until the
        // global userBean carries this user's id.
        Host.idleUntil { MyApp.userBean?.id == me }  // the user info the main screen fetches
        return me to main
    }

    /** The tab's ForumFragment (tag3: posts, tag4: the Tibetan tab), once shown. */
    private fun forum(main: MainActivity, tab: Int, tag: String): ForumFragment {
        main.findViewById<View>(tab).performClick()
        // The tab click only schedules a fragment transaction, so the lookup waits for the tagged
        // fragment's view; the cast fails if that tag holds some other fragment type.
        Host.idleUntil { main.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return main.supportFragmentManager.findFragmentByTag(tag) as ForumFragment
    }

    /** The forum's publish button, then [item] in its popup: the publish screen. */
    private fun publishScreen(main: MainActivity, forum: ForumFragment, item: Int): PublishDynamicActivity {
        forum.requireView().findViewById<View>(R.id.imgPublish).performClick()
        // The popup sits in a private ForumFragment field, read by reflection after the publish
        // click has created it; renaming that field breaks this helper.
        val popup = ForumFragment::class.java.getDeclaredField("popupPublish").apply { isAccessible = true }.get(forum) as PopupPublish
        popup.findViewById<View>(item).performClick()
        return Host.follow(main, PublishDynamicActivity::class.java).get()
    }

    /** Answers the system picker the screen started with [file], as the picker's result does. */
    private fun pick(screen: Activity, file: File) {
        // The picker was started for a result, so its request is taken first; its intent lets
        // receiveResult deliver the answer under the same request code.
        val asked = shadowOf(screen).nextStartedActivityForResult
        // The same start is also queued among plain started activities; reading it here discards
        // it so it is not left pending for a later lookup.
        shadowOf(screen).nextStartedActivity
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** The posts tab's video publish screen with [text] written and a video picked, once its frame is taken as the cover. */
    private fun videoPicked(main: MainActivity, text: String): Pair<PublishDynamicActivity, File> {
        val publish = publishScreen(main, forum(main, R.id.tabDynamic, "tag3"), R.id.tvPublishVideo)
        publish.findViewById<EditText>(R.id.editContent).setText(text)
        publish.findViewById<View>(R.id.imgVideo).performClick()
        // 4096 bytes of a fixed pattern; the tests later compare these exact bytes with what the
        // server stored, so the upload must carry the file unchanged.
        val video = File.createTempFile("wind", ".mp4").apply { writeBytes(ByteArray(4096) { (it * 7).toByte() }) }
        // the screen takes a frame of the picked video as its cover (Glide, here from the file as it is)
        pick(publish, video)
        // The cover bytes arrive asynchronously; tests publish only after they exist because they
        // assert on an uploaded videoCover.
        Host.idleUntil { publish.videoCoverByte != null }
        return publish to video
    }

    /**
     * The PNG's bytes come from a base64 string in the server's db, so the image the app uploads
     * is built from the same seeded data.
     */
    private fun png() = File.createTempFile("pic", ".png").apply { writeBytes(Base64.getDecoder().decode(MusicServer.db["blankPng"].asString)) }

    /** The key an uploaded file's address names in the stand-in's OSS store. */
    private fun key(url: String) = "android/" + url.substringAfter("/android/")

    private fun personalTab(main: MainActivity): PersonalFragment {
        main.findViewById<View>(R.id.tabMusic).performClick()
        // tabMusic shows the personal tab under tag tag5; as with the forum tabs, the wait ends
        // once that fragment has a view.
        Host.idleUntil { (main.supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment?)?.view != null }
        return main.supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment
    }

    /** My collections, reached from the personal tab's first menu row, on its liked-posts tab. */
    private fun myCollections(main: MainActivity): MyCollectActivity {
        val personal = personalTab(main)
        val menu = personal.requireView().findViewById<RecyclerView>(R.id.rvUserMenu)
        // Menu rows bind only after layout, so the first row's holder must exist before its item
        // can be clicked.
        Host.idleUntil { menu.findViewHolderForAdapterPosition(0) != null }
        menu.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.itemParent).performClick()
        val mine = Host.follow(main, MyCollectActivity::class.java).get()
        // Page 5 is the liked-posts page; the tests read fragments[4] as the collected page and
        // fragments[5] as the liked one.
        mine.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vPager).currentItem = 5
        return mine
    }

    /**
     * Gives 0 while the list has no adapter, so waits on a count keep polling instead of failing
     * before the list is set up.
     */
    private fun count(list: RecyclerView) = list.adapter?.itemCount ?: 0

    @Test
    fun aListOfPostsOpensOnItsOwnScreenWhereAPostIsLikedItsPosterFollowedAndMyOwnDeleted() {
        val (me, main) = signedIn("列表里的人")
        val poster = Social.newUser("官方号")["id"].asString
        // Both posts are official, so both are listed on the news page; the poster's has the later
        // createTime.
        post(poster, "dl-$poster", "官方的新消息", "2099-06-02 00:00:00", official = 1)
        post(me, "dl-$me", "我的官方消息", "2099-06-01 00:00:00", official = 1)
        forum(main, R.id.tabTibetan, "tag4")
        // The news page is a NewsFragment nested within the Tibetan tab, reached through the
        // activity's fragment list once its view exists.
        Host.idleUntil { main.supportFragmentManager.fragments.any { it is NewsFragment && it.view != null } }
        val news = main.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
        // Tapping a row's content area opens the post list screen.
        Social.row(news.requireView().findViewById(R.id.rvMusicAlbum), "官方的新消息").findViewById<View>(R.id.clContent).performClick()

        val screen = Host.follow(main, RecomDynamicListActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.rvMediaList)
        val row = Social.row(list, "官方的新消息")
        row.findViewById<View>(R.id.llLike).performClick()
        // The count on the row only changes after the server accepts the like, hence the wait
        // before the assertions.
        Host.idleUntil { row.findViewById<TextView>(R.id.tvLikeCount).text == "1" }
        row.findViewById<View>(R.id.ivFollow).performClick()
        Host.idleUntil { Social.records("follows").any { it["userId"].asString == me && it["followId"].asString == poster } }
        assertEquals("1", row.findViewById<TextView>(R.id.tvLikeCount).text.toString())
        assertTrue(record("dl-$poster")!!.getAsJsonArray("likedBy").any { it.asString == me })
        assertTrue(Social.records("follows").any { it["userId"].asString == me && it["followId"].asString == poster })
        // The adapter builds a popup per row holder; for another user's post its delete row
        // ctContent1 is hidden.
        val theirs = (list.findContainingViewHolder(row) as MediaListAdapter.ImageViewHolder).popupMusicDetail!!
        assertEquals(View.GONE, theirs.findViewById<View>(R.id.ctContent1).visibility)  // no delete for another's post

        val mine = Social.row(list, "我的官方消息")
        mine.findViewById<View>(R.id.llMode).performClick()
        // llMode opens the more popup of my own post, where ctContent1 is the delete row.
        val more = (list.findContainingViewHolder(mine) as MediaListAdapter.ImageViewHolder).popupMusicDetail as PopupMusicDynamic
        more.findViewById<View>(R.id.ctContent1).performClick()  // delete: my own post
        Host.idleUntil { record("dl-$me") == null }
        assertEquals(null, record("dl-$me"))
        // Deleting removes only my record; the other user's post is still stored.
        assertTrue(record("dl-$poster") != null)
    }

    @Test
    fun aVideoIsPickedUploadedAndPublishedAndTheFeedShowsItAsAVideo() {
        val (me, main) = signedIn("拍视频的人")
        val (publish, video) = videoPicked(main, "雪山下的晚风")
        assertEquals(View.VISIBLE, publish.findViewById<View>(R.id.imgClose).visibility)
        publish.findViewById<View>(R.id.tvPublish).performClick()
        // Upload and publish take longer, so this wait gets a bound of 20 rather than the default.
        Host.idleUntil(20) { publish.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)
        val post = Social.records("dynamics").single { it["userId"].asString == me }
        // 2 marks a video post, unlike the 1 that post() writes for text posts.
        assertEquals(2, post["contentType"].asInt)
        // key keeps what follows /android/, so an address ending in /android/a.mp4 becomes
        // android/a.mp4, the upload map's key.
        assertArrayEquals(video.readBytes(), MusicServer.uploads[key(post["video"].asString)])
        // The cover address doubles as the assertion message, shown if no cover was uploaded or it
        // is empty.
        assertTrue(post["videoCover"].asString, MusicServer.uploads[key(post["videoCover"].asString)]?.isNotEmpty() == true)

        // the recommended feed, pulled to refresh: the post as a video
        main.findViewById<View>(R.id.tvNews).performClick()
        val feed = main.supportFragmentManager.fragments.filterIsInstance<NewRecomFragment>().single()
        // Pulling refreshLayout reloads the recommended feed so the new post is fetched.
        Host.pull(feed.requireView().findViewById(R.id.refreshLayout))
        val list = feed.requireView().findViewById<RecyclerView>(R.id.rvMediaList)
        val row = Social.row(list, "雪山下的晚风")
        // The adapter chose its video holder for this row, showing the post was typed as a video.
        assertTrue(list.findContainingViewHolder(row) is MediaListAdapter.VideoViewHolder)
    }

    @Test
    fun aVideoPostSavedAsADraftIsPublishedLaterWithItsVideoAndCover() {
        val (me, main) = signedIn("存草稿的人")
        val (draft, video) = videoPicked(main, "草稿里的风")
        // The draft is saved before any publish, so nothing is uploaded yet; the later publish has
        // to upload the draft's video itself.
        draft.findViewById<View>(R.id.btnRightText).performClick()  // saved as a draft, before any upload
        draft.finish()

        // Reopening the video publish screen should bring back the draft's text and picked video.
        val publish = publishScreen(main, forum(main, R.id.tabDynamic, "tag3"), R.id.tvPublishVideo)
        assertEquals("草稿里的风", publish.findViewById<EditText>(R.id.editContent).text.toString())
        // The cover is produced again from the restored video before publishing.
        Host.idleUntil { publish.videoCoverByte != null }
        publish.findViewById<View>(R.id.tvPublish).performClick()
        Host.idleUntil(20) { publish.isFinishing }
        val post = Social.records("dynamics").single { it["userId"].asString == me }
        assertArrayEquals(video.readBytes(), MusicServer.uploads[key(post["video"].asString)])
        assertTrue(post["videoCover"].asString, MusicServer.uploads[key(post["videoCover"].asString)]?.isNotEmpty() == true)
    }

    @Test
    fun anOfficialUserPublishesAnOfficialPostListedOnTheNewsPage() {
        val (me, main) = signedIn("官方编辑", official = true)
        val forum = forum(main, R.id.tabTibetan, "tag4")
        // Waits until the fetched profile has made the publish button visible for this official
        // user.
        Host.idleUntil { forum.requireView().findViewById<View>(R.id.imgPublish).visibility == View.VISIBLE }  // the publish right
        val publish = publishScreen(main, forum, R.id.tvPublishDynamic)
        publish.findViewById<EditText>(R.id.editContent).setText("藏历新年快乐")
        publish.findViewById<View>(R.id.img1).performClick()
        pick(publish, png())
        // The image list holds two items once the picked image has been added.
        Host.idleUntil { publish.findViewById<RecyclerView>(R.id.rvImgs).adapter?.itemCount == 2 }
        publish.findViewById<View>(R.id.tvPublish).performClick()
        Host.idleUntil(20) { publish.isFinishing }

        val post = Social.records("dynamics").single { it["userId"].asString == me }
        assertEquals(1, post["official"].asInt)
        // Only one image was picked, so images holds a single address and key applies to the whole
        // string.
        assertTrue(post["images"].asString, MusicServer.uploads[key(post["images"].asString)]?.isNotEmpty() == true)
        val news = main.supportFragmentManager.fragments.filterIsInstance<NewsFragment>().single()
        // refreshAlbum is pulled so the news list reloads and includes the new post.
        Host.pull(news.requireView().findViewById(R.id.refreshAlbum))
        val row = Social.row(news.requireView().findViewById(R.id.rvMusicAlbum), "藏历新年快乐")
        assertTrue(Host.texts(row).contains("官方编辑"))
    }

    @Test
    fun aFollowedUsersPageListsTheirPostsPaged() {
        val (me, main) = signedIn("翻页的人")
        val author = Social.newUser("写满一页的人")["id"].asString
        (1..25).forEach { post(author, "da-$author-$it", "第${it}篇", "2020-01-01 00:00:%02d".format(it)) }
        // Makes me follow the author directly on the server, so the author is listed on my follows
        // screen.
        Social.follow(me, author)
        personalTab(main).requireView().findViewById<View>(R.id.tvUserCall).performClick()
        val follows = Host.follow(main, MyCallActivity::class.java).get()
        Social.row(follows.findViewById(R.id.rvContent), "写满一页的人").findViewById<View>(R.id.linContent).performClick()

        val page = Host.follow(follows, SingerDetailActivity::class.java).get()
        Host.idleUntil { page.supportFragmentManager.fragments.any { it is ArticleFragment && it.view != null } }
        val posts = page.supportFragmentManager.fragments.filterIsInstance<ArticleFragment>().single().requireView()
        val list = posts.findViewById<RecyclerView>(R.id.rv_radio)
        // The first page stops at 20 of the author's 25 posts.
        Host.idleUntil { count(list) == 20 }
        assertEquals(20, count(list))
        // down=false pulls up to load the next page, which adds the remaining 5.
        Host.pull(posts.findViewById(R.id.refresh_layout), down = false)
        Host.idleUntil { count(list) == 25 }
        assertEquals(25, count(list))
        assertTrue(Host.texts(Social.row(list, "第25篇")).contains("第25篇"))  // newest first
        assertTrue(Host.texts(Social.row(list, "第1篇")).contains("第1篇"))
        // mEnableLoadMore is a private SmartRefreshLayout field read by reflection; false means
        // the list stopped offering more after the short last page.
        val more = SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore").apply { isAccessible = true }
        assertFalse(more.getBoolean(posts.findViewById<SmartRefreshLayout>(R.id.refresh_layout)))  // all shown: no more to load
    }

    @Test
    fun myCollectedAndLikedPostsAreListedPaged() {
        val (me, main) = signedIn("爱点赞的人")
        val author = Social.newUser("被赞的人")["id"].asString
        (1..21).forEach { post(author, "dk-$me-$it", "赞过的第${it}篇", "2020-02-01 00:00:%02d".format(it), likedBy = me) }
        // One collected post, apart from the 21 liked ones, checks that the two pages do not mix.
        post(author, "dc-$me", "收藏的那篇", "2020-02-02 00:00:00", collectedBy = me)
        val mine = myCollections(main)

        val collected = mine.fragments[4] as NewDynamicFragment
        val liked = mine.fragments[5] as NewDynamicFragment
        // Both pages load at once; the wait needs a full first page of 20 liked posts and at least
        // one collected post.
        Host.idleUntil { liked.view != null && collected.view != null && liked.albumList.size == 20 && collected.albumList.isNotEmpty() }
        assertEquals(listOf("收藏的那篇"), collected.albumList.map { it.content })
        assertEquals(20, liked.albumList.size)
        Host.pull(liked.requireView().findViewById(R.id.refreshAlbum), down = false)
        Host.idleUntil { liked.albumList.size == 21 }
        // After the second page: newest createTime first, numbers 21 down to 1, with no post
        // duplicated between the pages.
        assertEquals((21 downTo 1).map { "赞过的第${it}篇" }, liked.albumList.map { it.content })
        assertTrue(Host.texts(Social.row(liked.requireView().findViewById(R.id.rv_music_album), "赞过的第1篇")).contains("赞过的第1篇"))
    }

    /** My liked posts, pulled down after the only liked post was unliked: the empty view, and no stale post. */
    @Test
    fun myLikedPostsRefreshedAfterTheOnlyOneIsUnlikedShowTheEmptyView() {
        val (me, main) = signedIn("取消点赞的人")
        val author = Social.newUser("曾被赞的人")["id"].asString
        post(author, "du-$me", "只赞过这一篇", "2020-03-01 00:00:00", likedBy = me)
        val mine = myCollections(main)

        val liked = mine.fragments[5] as NewDynamicFragment
        Host.idleUntil { liked.view != null && liked.albumList.isNotEmpty() }
        val list = liked.requireView().findViewById<RecyclerView>(R.id.rv_music_album)
        assertTrue(Host.texts(Social.row(list, "只赞过这一篇")).contains("只赞过这一篇"))
        record("du-$me")!!.getAsJsonArray("likedBy").remove(JsonPrimitive(me))  // unliked meanwhile
        Host.pull(liked.requireView().findViewById(R.id.refreshAlbum))
        // lll is the fragment's empty view; it turns visible when the refreshed list comes back
        // empty.
        Host.idleUntil { liked.lll?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, liked.lll?.visibility)
        // The adapter is emptied as well, so the post shown before the refresh does not linger.
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun theLettersAreReachedFromThePersonalTabsSettings() {
        val (me, main) = signedIn("找私信的人")
        val friend = Social.newUser("寄信人")["id"].asString
        // A letter from friend to me, userId being the sender and userIdObj the receiver, still
        // unread with readMsg 0.
        MusicServer.db.getAsJsonArray("letters").add(MusicServer.obj("id" to "l-$friend", "userId" to friend, "userIdObj" to me,
            "content" to "在设置里找到我", "createTime" to "2026-04-01 10:00:00", "readMsg" to 0))
        personalTab(main).requireView().findViewById<View>(R.id.iv_setting).performClick()
        val settings = Host.follow(main, SettingActivity::class.java).get()
        // The settings row is found by the letters string resource, not by its position.
        Social.row(settings.findViewById(R.id.rvSystemSet), main.getString(R.string.tips_letter)).performClick()

        val talks = Host.follow(settings, PrivateLetterActivity::class.java).get()
        val list = talks.findViewById<RecyclerView>(R.id.rvList)
        // Letters load asynchronously, so the wait lasts until the message text is shown.
        Host.idleUntil { "在设置里找到我" in Host.texts(list) }
        assertTrue(Host.texts(Social.row(list, "寄信人")).contains("在设置里找到我"))
    }

    @Test
    fun anOfficialPostIsRefusedOnceThePublishRightIsWithdrawn() {
        val (me, main) = signedIn("失去权限的编辑", official = true)
        val forum = forum(main, R.id.tabTibetan, "tag4")
        Host.idleUntil { forum.requireView().findViewById<View>(R.id.imgPublish).visibility == View.VISIBLE }
        val publish = publishScreen(main, forum, R.id.tvPublishDynamic)
        publish.findViewById<EditText>(R.id.editContent).setText("不该发出的消息")
        publish.findViewById<View>(R.id.img1).performClick()
        pick(publish, png())
        Host.idleUntil { publish.findViewById<RecyclerView>(R.id.rvImgs).adapter?.itemCount == 2 }
        // The right is withdrawn on the server after the screen opened, so only the check made at
        // publish time can refuse the post.
        MusicServer.list("users").single { it["id"].asString == me }.addProperty("official", 0)  // the right withdrawn meanwhile
        publish.findViewById<View>(R.id.tvPublish).performClick()
        // A refusal shows this toast and leaves the publish screen open.
        assertTrue(Social.toastShown("无发布权限"))
        assertFalse(publish.isFinishing)
        // The server stored no post for this user.
        assertTrue(Social.records("dynamics").none { it["userId"].asString == me })
    }
}
