/*
 * Drives the app's comment screens against the server's comment table: posting on a song, refusing
 * blank input, replying to comments and to replies, commenting inside a post's popup, listing and
 * deleting the user's own comments, and paging replies. Each test signs in a fresh user with a
 * random nickname. Most tests comment on ids made unique per run, so counts and lists start from a
 * known state even though the server lives for the whole class. Where both can be read, a test
 * checks what a view shows and which rows the server holds for an fkId or rootId.
 */
package com.valravex.music.comments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.detail.EvaluateListActivity
import com.valravex.music.activity.detail.EvaluateMoreActivity
import com.valravex.music.activity.detail.MusicEvaluateActivity
import com.valravex.music.activity.detail.NewEvaluateMoreActivity
import com.valravex.music.activity.personal.MyCommentActivity
import com.valravex.music.bean.ForumBean
import com.valravex.music.bean.Music
import com.valravex.music.fragment.personal.CommentMusicFragment
import com.valravex.music.fragment.personal.MyCommentFragment
import com.valravex.music.popup.PopupRecomList
import com.valravex.music.utils.AESUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.MusicServer
import java.util.UUID

/** Comments and replies on songs, MVs, programs, records and posts, and "my comments", against the stand-in. */
@RunWith(AndroidJUnit4::class)
class CommentsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun setUp() {
        Host.startProviders()
    }

    @After
    fun close() = Host.closeAll()

    /** A fresh user, signed in as the app is after login (its token saved); returns the nickname. */
    private fun signIn(): String = ("评论者" + UUID.randomUUID().toString().take(4)).also { Host.signIn(it) }

    /**
     * Texts of the shown TextViews under the activity's decor view, the same source Catalog.shows
     * reads.
     */
    private fun texts(activity: Activity) = Host.texts(activity.window.decorView)

    /** The comment screen of a song, as the song lists open it (the song handed over in AESUtil.musicData). */
    private fun songComments(id: Long, name: String): MusicEvaluateActivity {
        // The Music object is built by hand with the caller's id and name and a fixed singer name,
        // which the "my comments" test later expects to see listed.
        AESUtil.musicData = Music().apply { this.id = id; this.name = name; singerName = "扎西"; priceType = 0 }
        return Host.open(MusicEvaluateActivity::class.java, Intent().putExtras(Bundle().apply { putParcelable("music", AESUtil.musicData) })).get()
    }

    @Test
    fun aSongCommentIsPostedWithTextOrAnExpressionAndListed() {
        val me = signIn()
        // An id drawn from 500000 to 599999 is taken as a song nobody has commented on, so the
        // count must start at "(0)".
        val song = (500000L + java.util.Random().nextInt(100000)).toString()
        val screen = songComments(song.toLong(), "新歌")  // a song no one has commented on yet
        val count = screen.findViewById<TextView>(R.id.tvEvaluateNum)
        Host.idleUntil { count.text.toString() == "(0)" }
        val before = 0
        val words = "第一次听就喜欢" + UUID.randomUUID().toString().take(4)
        screen.findViewById<EditText>(R.id.editComment).setText(words)
        screen.findViewById<View>(R.id.tvSend).performClick()
        // Both conditions are awaited: the input is cleared and the words appear in the list.
        Host.idleUntil { screen.findViewById<EditText>(R.id.editComment).text.isEmpty() && words in texts(screen) }
        // The message carries the last toast and the screen texts, so a failed post shows why.
        assertTrue("${Host.lastToast()} ${texts(screen)}", texts(screen).containsAll(listOf(words, me)))
        assertEquals("(${before + 1})", count.text.toString())
        assertEquals("", screen.findViewById<EditText>(R.id.editComment).text.toString())

        // an expression is a comment of its own
        screen.findViewById<View>(R.id.imgexpression).performClick()
        val memes = screen.findViewById<RecyclerView>(R.id.rlv_expression)
        Host.idleUntil { (memes.adapter?.itemCount ?: 0) == 3 }
        // A RecyclerView binds no children before it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this step.
        memes.measure(0, 0); memes.layout(0, 0, 800, 200)
        // Position 1 picks the second of the three expressions.
        memes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        Host.idleUntil { count.text.toString() == "(${before + 2})" }
        assertEquals("(${before + 2})", count.text.toString())
        // a text after it carries no image, and the expression carried no text
        screen.findViewById<EditText>(R.id.editComment).setText("再来一遍")
        screen.findViewById<View>(R.id.tvSend).performClick()
        Host.idleUntil { count.text.toString() == "(${before + 3})" }
        // Each comment on the song is paired with whether its images field is non-empty, in the
        // server's order.
        val sent = MusicServer.list("comments").filter { it["fkId"].asString == song }.map { it["content"].asString to it["images"].asString.isNotEmpty() }
        // The expression is stored as empty content with an image, and the text sent after it
        // carries no image left over from it.
        assertEquals(listOf(words to false, "" to true, "再来一遍" to false), sent)
    }

    @Test
    fun anEmptyCommentIsRefusedAndNothingIsPosted() {
        signIn()
        val screen = songComments(2, "远方的牧歌")
        Host.idleUntil { "牧歌悠扬" in texts(screen) }
        val count = screen.findViewById<TextView>(R.id.tvEvaluateNum).text.toString()
        // Whitespace alone counts as empty; the toast is checked right after the tap with no idle,
        // so the refusal is shown synchronously.
        screen.findViewById<EditText>(R.id.editComment).setText("   ")
        screen.findViewById<View>(R.id.tvSend).performClick()
        assertEquals(screen.getString(R.string.alert_comment), Host.lastToast())
        // The toast is reset so the second check can only pass on a new toast from the editor's
        // send action.
        ShadowToast.reset()
        screen.findViewById<EditText>(R.id.editComment).onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals(screen.getString(R.string.alert_comment), Host.lastToast())
        Host.idleUntil(1)
        // After an idle the count is unchanged, so neither path posted.
        assertEquals(count, screen.findViewById<TextView>(R.id.tvEvaluateNum).text.toString())

        // on a record's comment list too
        val list = Host.open(EvaluateListActivity::class.java, Intent().putExtras(Bundle().apply { putInt("type", 2); putString("fkId", "101") })).get()
        ShadowToast.reset()
        list.findViewById<View>(R.id.tvSend).performClick()
        assertEquals(list.getString(R.string.alert_comment), Host.lastToast())
    }

    @Test
    fun aCommentIsRepliedToAndTheRepliesListed() {
        signIn()
        // The record id is unique to this run, so the comment posted here is the only one on it.
        val fkId = "rec-" + UUID.randomUUID().toString().take(6)  // a record of its own, commented on first
        val list = Host.open(EvaluateListActivity::class.java, Intent().putExtras(Bundle().apply { putInt("type", 2); putString("fkId", fkId) })).get()
        list.findViewById<EditText>(R.id.editContent).setText("这张唱片的封面真好看")
        list.findViewById<View>(R.id.tvSend).performClick()
        Host.idleUntil { list.findViewById<EditText>(R.id.editContent).text.isEmpty() && "这张唱片的封面真好看" in texts(list) }

        // the seed's replied comment on song 1, opened from its reply count
        val songList = Host.open(EvaluateListActivity::class.java, Intent().putExtras(Bundle().apply { putInt("type", 0); putString("fkId", "1") })).get()
        Host.idleUntil { "山坡上的花真美" in texts(songList) }
        val rv = songList.findViewById<RecyclerView>(R.id.rvEvaluate)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)  // the oldest, last
        // Only attached children are searched, so the wait lasts until the target row has been
        // bound.
        Host.idleUntil(2) { (0 until rv.childCount).any { "山坡上的花真美" in Host.texts(rv.getChildAt(it)) } }
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }.firstOrNull { "山坡上的花真美" in Host.texts(it) }
            ?: throw AssertionError(texts(songList).toString())
        // The row previews its replies, including the seeded reply text and its author.
        assertTrue(Host.texts(row).toString(), Host.texts(row).containsAll(listOf("同感", "云上")))
        row.findViewById<View>(R.id.tvMore).performClick()
        val more = Host.follow(songList, EvaluateMoreActivity::class.java).get()
        Host.idleUntil { "回复听风的人：同感" in texts(more) }
        assertTrue(texts(more).contains("山坡上的花真美"))

        val reply = "我也觉得" + UUID.randomUUID().toString().take(4)
        more.findViewById<EditText>(R.id.editContent).setText(reply)
        more.findViewById<View>(R.id.tvSend).performClick()
        // A reply sent from this screen answers the root comment, so it is listed with the same
        // prefix as the seeded reply.
        Host.idleUntil { "回复听风的人：$reply" in texts(more) }
        // a reply to a reply names whom it answers
        val replies = more.findViewById<RecyclerView>(R.id.rvEvaluate)
        val first = (0 until replies.childCount).map { replies.getChildAt(it) }.firstOrNull { "云上" in Host.texts(it) }
            ?: throw AssertionError(texts(more).toString())
        // Tapping a reply's row retargets the input: its hint names that reply's author, and the
        // next send answers that reply instead of the root.
        first.findViewById<View>(R.id.rlClick).performClick()
        assertEquals("回复云上", more.findViewById<EditText>(R.id.editContent).hint.toString())
        more.findViewById<EditText>(R.id.editContent).setText("谢谢")
        more.findViewById<View>(R.id.tvSend).performClick()
        Host.idleUntil { "回复云上：谢谢" in texts(more) }
        assertTrue(texts(more).toString(), texts(more).containsAll(listOf("回复听风的人：同感", "回复听风的人：$reply", "回复云上：谢谢")))
    }

    @Test
    fun aPostIsCommentedInItsPopupAndTheCommentAnswered() {
        val me = signIn()
        // WebActivity with a minimal body serves only as a window for the popup to attach to.
        val host = Host.open(WebActivity::class.java, Intent().putExtras(Bundle().apply { putString("title", "动态"); putString("data", "<p/>") })).get()
        val post = "d-" + UUID.randomUUID().toString().take(6)
        val popup = PopupRecomList(host, 0, 1200)
        // The post id is unique to this run, so the popup's list starts empty.
        popup.setdynamicId(post, 2)
        popup.showPopupWindow()
        Host.idleUntil(2)
        assertTrue(popup.musicList.isEmpty())
        popup.editComment!!.setText("沙发")
        popup.tvSend!!.performClick()
        Host.idleUntil { popup.musicList.any { it.content == "沙发" } }
        assertEquals("${Host.lastToast()} ${MusicServer.list("comments").filter { it["fkId"].asString == post }}", me, popup.musicList.singleOrNull()?.nickname)

        // answering the comment: tap it, write, send; the list comes back with the reply under it
        popup.rvList!!.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST))
        popup.rvList!!.layout(0, 0, 800, 1200)
        popup.rvList!!.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutContainer).performClick()
        // Tapping the comment's container sets the hint to a reply to its author, who is this
        // user.
        assertEquals("回复$me：", popup.editComment!!.hint.toString())
        popup.editComment!!.setText("板凳")
        popup.tvSend!!.performClick()
        // After the reply, the single top comment shows a child count of 1 instead of the reply
        // appearing as a second row.
        Host.idleUntil { popup.musicList.singleOrNull()?.sonCount == 1 }
        assertEquals(popup.musicList.map { it.content + "/" + it.sonCount }.toString() + MusicServer.list("comments").filter { it["fkId"].asString == post },
            1, popup.musicList.singleOrNull()?.sonCount)

        // its replies on their own screen, answered there too
        val comment = popup.musicList.single()
        val more = Host.open(NewEvaluateMoreActivity::class.java, Intent().putExtras(Bundle().apply {
            // The screen receives the comment itself as "data", along with the post id and type 2.
            putInt("type", 2); putString("dynamicId", post); putSerializable("data", comment)
        })).get()
        // its layout keeps this screen's own views in a hidden block, so the replies are read from its list
        val replies = { more.rvEvaluate!!.adapter!!.itemCount }
        Host.idleUntil { replies() == 1 }
        assertTrue(Host.allTexts(more.window.decorView).contains("沙发"))
        assertEquals(1, replies())
        more.editContent!!.setText("地板")
        more.findViewById<View>(R.id.tv_send).performClick()
        Host.idleUntil { replies() == 2 }
        assertEquals(2, replies())
        // The server's rows with this comment as root are exactly the two replies, in the order
        // they were sent.
        assertEquals(listOf("板凳", "地板"), MusicServer.list("comments").filter { it["rootId"]?.asString == comment.id }.map { it["content"].asString })
    }

    @Test
    fun myCommentsAreListedByKindAndDeleted() {
        signIn()
        val words = "我的歌评" + UUID.randomUUID().toString().take(4)
        val song = songComments(2, "远方的牧歌")
        song.findViewById<EditText>(R.id.editComment).setText(words)
        song.findViewById<View>(R.id.tvSend).performClick()
        // The wait for the cleared input marks the song comment as saved before the next screen
        // opens.
        Host.idleUntil { song.findViewById<EditText>(R.id.editComment).text.isEmpty() }
        val host = Host.open(WebActivity::class.java, Intent().putExtras(Bundle().apply { putString("title", "动态"); putString("data", "<p/>") })).get()
        val popup = PopupRecomList(host, 0, 1200)
        // A second comment, on a fresh post through the popup, gives the posts tab something of
        // its own to list.
        popup.setdynamicId("d-" + UUID.randomUUID().toString().take(6), 2)
        popup.editComment!!.setText("我的动态评论")
        popup.tvSend!!.performClick()
        Host.idleUntil { popup.musicList.isNotEmpty() }

        val mine = Host.open(MyCommentActivity::class.java).get()
        val songs = mine.supportFragmentManager.fragments.filterIsInstance<CommentMusicFragment>().single()
        Host.idleUntil { words in Host.texts(songs.requireView()) }
        assertTrue(Host.texts(songs.requireView()).containsAll(listOf(words, "远方的牧歌", "扎西")))
        // The first tvDelete in the fragment is this fresh user's only song comment; tv_sure
        // confirms in the dialog that opens.
        songs.requireView().findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil { songs.contentList.isEmpty() }
        assertFalse(Host.texts(songs.requireView()).contains(words))
        // The song's comment list is reopened to show the deletion reached the server, not only
        // the fragment's contentList.
        val again = Host.open(EvaluateListActivity::class.java, Intent().putExtras(Bundle().apply { putInt("type", 0); putString("fkId", "2") })).get()
        Host.idleUntil { "牧歌悠扬" in texts(again) }
        assertFalse(texts(again).contains(words))

        // Page 5 is the tab of comments on posts.
        mine.findViewById<ViewPager>(R.id.vPager).currentItem = 5
        val posts = mine.supportFragmentManager.fragments.filterIsInstance<MyCommentFragment>().single()
        Host.idleUntil { "我的动态评论" in Host.texts(posts.requireView()) }
        posts.requireView().findViewById<View>(R.id.tvDelete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil { "我的动态评论" !in Host.texts(posts.requireView()) }
        assertFalse(Host.texts(posts.requireView()).contains("我的动态评论"))
    }

    /** A comment with 45 replies: its replies screen shows 20, and loading more twice shows the next 20, then the last 5, each once. */
    @Test
    fun theRepliesOfACommentLoadPageByPage() {
        val me = Host.signIn("楼主")["id"].asString
        // Ids start above the largest in the table, so the new rows cannot clash with seeded ones
        // or those of other tests.
        val top = MusicServer.list("comments").maxOf { it["id"].asInt } + 1
        (0..45).forEach { n -> MusicServer.db.getAsJsonArray("comments").add(MusicServer.obj("id" to "${top + n}", "type" to "0", "fkId" to "rp-$top",
            "rootId" to (if (n == 0) "" else "$top"), "upId" to (if (n == 0) "" else "$top"), "upUserId" to "", "userId" to me,
            "content" to (if (n == 0) "楼主的话" else "第${n}条回复"), "images" to "", "createTime" to "2026-01-01 00:00:00")) }
        // Rows top to top+45 were added: row top is the root with no rootId or upId, and rows
        // top+1 to top+45 are its 45 replies, all under fkId rp-top. Only the root's id is handed
        // to the screen, inside a ForumBean.
        val more = Host.open(EvaluateMoreActivity::class.java, Intent().putExtras(Bundle().apply { putInt("type", 0); putSerializable("data", ForumBean().apply { id = "$top" }) })).get()
        // Pages of 20 give 20 rows after the first load, 40 after one pull up, and 45 after the
        // second.
        Host.idleUntil { more.evaluateList.size == 20 }
        val refresh = more.findViewById<SmartRefreshLayout>(R.id.refresh)
        Host.pull(refresh, down = false)  // a pull up at the list's end
        Host.idleUntil { more.evaluateList.size == 40 }
        Host.pull(refresh, down = false)
        // The wait accepts more than 45, so a page loaded twice fails the exact comparison below
        // instead of hanging the wait.
        Host.idleUntil { more.evaluateList.size >= 45 }
        // The contents must be the 45 replies in order, with none repeated and the root absent.
        assertEquals((1..45).map { "第${it}条回复" }, more.evaluateList.map { it.content })
    }
}
