/*
 * Drives the app's share, cover-card and comment popups under Robolectric and checks what each
 * choice produces. Each test opens a screen through Host, waits for its data, and clicks its way
 * to a popup. Private popups are reached by reflection through field. The test then checks one of
 * four results: the ShareAction left in ShareAction.last, the next started activity's extras, the
 * clipboard, or a PNG written to the image cache. One server serves the whole class, while
 * providers are started before each test and closed after it. ShareAction.last is cleared before
 * each share click, so any ShareAction found afterwards can only come from that click.
 */
package com.valravex.music.extras

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.utils.FileUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.valravex.music.Host
import com.valravex.music.PopupShare2
import com.valravex.music.R
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.detail.RadioStationDetailActivity
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.activity.personal.FeedbackActivity
import com.valravex.music.activity.singer.AlbumDetailActivity
import com.valravex.music.bean.RelevanceObjBean
import com.valravex.music.popup.PopupAlbumCover
import com.valravex.music.popup.PopupMusicDetail
import com.valravex.music.popup.PopupRecomList
import com.valravex.music.popup.PopupShare3
import com.valravex.music.popup.PopupShareCollect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import server.MusicServer
import java.io.File
import java.util.UUID

/** Sharing: an album's share popup (PopupShare3) and its cover card (PopupAlbumCover), a radio episode's more popup
 *  (PopupShareCollect), a comment's copy popup (PopupMusicCopy); links go through the Umeng share stand-in (ShareAction.last).
 *  Real graphics, so the saved card is a real PNG. */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShareTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    /**
     * Runs before each test, after the class-level server is already up.
     */
    @Before
    fun providers() = Host.startProviders()

    /**
     * Closes what Host opened, so no screen or popup leaks into the next test.
     */
    @After
    fun close() = Host.closeAll()

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException. The cast to T is unchecked, so a wrong T fails where the value
     * is used, not here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> field(owner: Any, name: String): T = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    /**
     * A RecyclerView creates no view holders until it is measured and laid out. This measures a
     * width of exactly 1080 px and a height of at most 1500 px, then lays out from 0,0. A position
     * that falls outside the laid-out rows yields null, and the !! throws. With no id the whole
     * row is clicked; otherwise only its child with that id is.
     */
    private fun RecyclerView.clickItem(position: Int, id: Int? = null) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 1500)
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) item else item.findViewById(id)).performClick()
    }

    /**
     * Reads the platform the share was sent to from ShareAction's private "platform" field.
     */
    private fun platform(share: ShareAction) = field<SHARE_MEDIA>(share, "platform")

    /**
     * Depth-first search, children in index order. It returns the first TextView whose whole text
     * equals text and which isShown, meaning it and all its ancestors are visible. Returns null if
     * there is none.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text && v.isShown -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** An album's page as its lists open it, loaded; its share popup opened from the title bar. */
    private fun albumShare(): Pair<AlbumDetailActivity, PopupShare3> {
        // The album id is passed as the string extra "id", the same 101 that the share URL below
        // must carry.
        val album = Host.open(AlbumDetailActivity::class.java, Intent().putExtras(Bundle().apply { putString("id", "101") })).get()
        // Waiting for the album name means the album's data has loaded; the share title checked
        // later is that same name.
        Host.idleUntil { album.findViewById<TextView>(R.id.tvAlbumName).text.toString() == "雪域之光" }
        album.findViewById<TitleView>(R.id.titleView).btnRightImg.performClick()
        // The popup is read from the activity's popupShare field only after the title bar's right
        // image was clicked.
        val share = field<PopupShare3>(album, "popupShare")
        Host.idleUntil(1) { share.isShowing }
        assertTrue(share.isShowing)
        return album to share
    }

    @Test
    fun anAlbumIsSharedAsALinkToWeChat() {
        val (_, share) = albumShare()
        val items = share.findViewById<RecyclerView>(R.id.rvShare)
        // Index 1 is clicked below because of this item order.
        assertEquals(5, items.adapter!!.itemCount)  // the poster, WeChat, Moments, QQ, a post
        // Without this, a ShareAction left by an earlier test could satisfy the assertions.
        ShareAction.last = null
        items.clickItem(1, R.id.linShare)  // WeChat
        val web = ShareAction.last.media as UMWeb
        assertEquals(SHARE_MEDIA.WEIXIN, platform(ShareAction.last))
        // The link is the album id after "#/Album?id=", here 101.
        assertEquals("https://share.example/music/share/index.html#/Album?id=101", web.url)
        assertEquals("雪域之光", web.title)
    }

    @Test
    fun anAlbumSharedAsAPostNamesTheAlbum() {
        val (album, share) = albumShare()
        share.findViewById<RecyclerView>(R.id.rvShare).clickItem(4, R.id.linShare)  // a post
        // nextStartedActivity consumes the recorded intent, so later reads would not see it again.
        val next = shadowOf(album).nextStartedActivity
        assertEquals(PublishDynamicActivity::class.java.name, next?.component?.className)
        val work = next.extras!!.getSerializable("data") as RelevanceObjBean
        // The post's RelevanceObjBean carries objType "1", the album id and the album name.
        assertEquals(listOf("1", "101", "雪域之光"), listOf(work.objType, work.id, work.name))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")  // a phone's height: the card's song list gets room under the cover
    fun anAlbumCardShowsTheServersShareDataAndIsSavedAsAnImage() {
        val (_, share) = albumShare()
        share.findViewById<RecyclerView>(R.id.rvShare).clickItem(0, R.id.linShare)  // the poster
        // Position 0, the poster, opens a PopupAlbumCover held in the share popup's
        // popupAlbumCover field.
        val card = field<PopupAlbumCover>(share, "popupAlbumCover")
        // The card fills its name after its own request, so waiting only for isShowing would read
        // an empty name.
        Host.idleUntil { card.isShowing && card.tvMusicName?.text?.isNotEmpty() == true }
        assertEquals("雪域之光", card.tvMusicName!!.text.toString())
        assertEquals("卓玛", card.tvSingerName!!.text.toString())
        // Extra idling lets the song list bind before its texts are read.
        Host.idleUntil(1)
        val songs = Host.allTexts(card.rvList)
        // Song entries are numbered from 1 with a "1." style prefix.
        assertTrue(songs.toString(), songs.containsAll(listOf("1.格桑花开", "2.星空下的约定")))

        val dir = File(FileUtils.getImgCacheDir())
        // This snapshot lets the new file be told apart from files already in the cache dir.
        val before = dir.listFiles().orEmpty().toSet()
        ShadowToast.reset()
        card.findViewById<View>(R.id.btnSave).performClick()
        // The toast appears once the save has finished, so the file is read only after that.
        Host.idleUntil { ShadowToast.getLatestToast() != null }
        // single() fails if the click wrote no new PNG or more than one.
        val saved = dir.listFiles().orEmpty().filter { it !in before && it.name.endsWith(".png") }.single()
        val bytes = saved.readBytes()
        // A PNG starts with one byte followed by the ASCII letters "PNG", so bytes 1 to 3 are
        // checked.
        assertEquals("PNG", String(bytes, 1, 3))
        val image = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        val root = card.clRoot!!
        assertTrue(root.width > 0 && root.height > 0)
        // The saved image is exactly clRoot's laid-out size, so the card is drawn from its root
        // view at one pixel per pixel; real decoding needs the native graphics mode set on the
        // class.
        assertEquals(listOf(root.width, root.height), listOf(image.width, image.height))
    }

    @Test
    fun aRadioEpisodeIsSharedOrAddedToASheetFromItsMorePopup() {
        // Station 302; the episode shared below has its own id, 3022.
        val radio = Host.open(RadioStationDetailActivity::class.java, Intent().putExtra("id", "302")).get()
        Host.idleUntil { find(radio.window.decorView, "夜听雪山 第2期") != null }
        // Climbs from the episode's title TextView to the first ancestor that contains linMore,
        // which is that episode's row, and clicks its more button. This works whichever row the
        // episode lands in.
        fun more() {
            var row = find(radio.window.decorView, "夜听雪山 第2期")!!
            while (row.findViewById<View>(R.id.linMore) == null) row = row.parent as View
            row.findViewById<View>(R.id.linMore).performClick()
            Host.idleUntil(1)
        }
        val popup = field<PopupShareCollect>(radio, "popupShareCollect")
        more()
        assertTrue(popup.isShowing)
        // linToShare leads to a PopupShare2, held in the activity's popupShare field.
        popup.findViewById<View>(R.id.linToShare).performClick()
        val share = field<PopupShare2>(radio, "popupShare")
        Host.idleUntil(1) { share.isShowing }
        val items = share.findViewById<RecyclerView>(R.id.rvShare)
        assertEquals(4, items.adapter!!.itemCount)  // an episode has no poster: WeChat, Moments, QQ, Qzone
        ShareAction.last = null
        items.clickItem(0, R.id.linShare)  // WeChat
        val web = ShareAction.last.media as UMWeb
        assertEquals(SHARE_MEDIA.WEIXIN, platform(ShareAction.last))
        // The link carries the episode id 3022, not the station id 302.
        assertEquals("https://share.app.example/music/share/index.html#/Player?id=3022", web.url)
        assertEquals("夜听雪山 第2期", web.title)

        // The popup is opened again before the second choice.
        more()
        popup.findViewById<View>(R.id.linCollect).performClick()
        val next = shadowOf(radio).nextStartedActivity
        assertEquals(SongSheetAddActivity::class.java.name, next.component!!.className)
        // SongSheetAddActivity receives the episode id as its "id" extra.
        assertEquals("3022", next.extras!!.getString("id"))
    }

    /** A radio programme on the player screen: its share popup's 动态 item opens the post publishing screen, and shares nowhere. */
    @Test
    fun aRadioProgrammeOnThePlayerIsSharedAsAPost() {
        // floorMod keeps the remainder non-negative even for a negative nanoTime, so the id lies
        // between 9,000,000 and 9,999,999. For example, a nanoTime of 123,456,789 gives 9,456,789.
        // The server's db is shared by the whole class, so a varying id keeps this song apart from
        // any added before.
        val id = 9_000_000L + Math.floorMod(System.nanoTime(), 1_000_000L)
        // The song is stored with type "4", the value the wait below checks on the loaded
        // musicData.
        MusicServer.db.getAsJsonArray("songs").add(MusicServer.obj("id" to id, "name" to "夜听雪山 特辑$id", "singerName" to "主播 次旦",
            "music" to "r3022.mp3", "priceType" to 0, "type" to "4"))
        val player = Host.open(MusicDetailActivity::class.java, Intent().putExtras(Bundle().apply { putString("id", "$id") })).get()
        // Checking both id and type confirms that musicData is the record just added.
        Host.idleUntil { player.musicData?.id == id && player.musicData?.type == "4" }
        player.findViewById<View>(R.id.rlMoreFun).performClick()
        val more = field<PopupMusicDetail>(player, "popupMusicDetail")
        Host.idleUntil(1) { more.isShowing }
        // Position 3 of the more popup's list is its share item.
        more.findViewById<RecyclerView>(R.id.recyclerView).clickItem(3, R.id.linShare)  // share
        val share = field<PopupShare2>(player, "popupShare")
        Host.idleUntil(1) { share.isShowing }
        val items = share.findViewById<RecyclerView>(R.id.rvShare)
        assertEquals(5, items.adapter!!.itemCount)  // a programme has no poster: WeChat, Moments, QQ, Qzone, a post
        ShareAction.last = null
        items.clickItem(4, R.id.linShare)  // 动态
        val next = shadowOf(player).nextStartedActivity
        assertEquals(PublishDynamicActivity::class.java.name, next?.component?.className)
        // The publishing screen receives the programme's id as the string extra "musicid".
        assertEquals("$id", next.extras!!.getString("musicid"))
        // ShareAction.last was cleared just before the click, so null here means the post item
        // started no platform share.
        assertNull(ShareAction.last)
    }

    @Test
    fun aCommentIsCopiedToTheClipboardOrReportedFromItsLongPressPopup() {
        Host.signIn("抄评论的人")
        // WebActivity, given only a "<p/>" body, serves as the activity hosting the comment popup.
        val host = Host.open(WebActivity::class.java, Intent().putExtras(Bundle().apply { putString("title", "动态"); putString("data", "<p/>") })).get()
        val comments = PopupRecomList(host, 0, 1200)  // a post's comments, as the post lists open them
        // A random six-character dynamic id starts each run with a post that has no earlier
        // comments, which is why musicList.single() holds below.
        comments.setdynamicId("d-" + UUID.randomUUID().toString().take(6), 2)
        comments.showPopupWindow()
        val words = "分享链接 https://share.example/music/share/index.html#/Player?id=1"
        comments.editComment!!.setText(words)
        comments.tvSend!!.performClick()
        // The test continues only once the sent comment, with its exact text, is in the popup's
        // musicList.
        Host.idleUntil { comments.musicList.any { it.content == words } }
        val list = comments.rvList!!
        // The list is measured at exactly 800 px wide and at most 1200 px high, then laid out, so
        // that position 0 has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, 1200)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutContainer)
        // A long press on the row's layoutContainer opens the copy popup held in
        // evaluateAdapter.popupMusicDetail.
        row.performLongClick()
        val copy = comments.evaluateAdapter!!.popupMusicDetail!!
        Host.idleUntil(1) { copy.isShowing }
        assertTrue(copy.isShowing)
        copy.findViewById<View>(R.id.ctContent1).performClick()
        val clipboard = host.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard's first item must be the whole comment text, link included.
        assertEquals(words, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The second long press reopens the same popup instance, which is why copy is reused.
        row.performLongClick()
        Host.idleUntil(1) { copy.isShowing }
        copy.findViewById<View>(R.id.ctContent2).performClick()  // report it
        val report = shadowOf(host as Activity).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        // FeedbackActivity receives "from" as "1", "type" as "2" and "id" as the comment's own id,
        // all as string extras.
        assertEquals(listOf("1", "2", comments.musicList.single().id.toString()), listOf("from", "type", "id").map { report.getStringExtra(it) })
    }
}
