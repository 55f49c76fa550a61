/*
 * Tests song sheets, liked songs and collections by writing JSON fixtures straight into
 * MusicServer.db ("userSheets", "collects"), then driving the screens through Host. Afterwards the
 * tests read fields of the same JsonObjects or list the db again. Assertions such as made["name"]
 * therefore expect the server to update stored records in place. Users are signed in before their
 * fixtures are added; fixtures are always tied to a user by the string userId. Rows are found by
 * their shown text, and alerts are confirmed through their tv_sure button.
 */
package com.valravex.music.sheets

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valravex.music.MainActivity
import com.valravex.music.fragment.PersonalFragment
import com.valravex.music.activity.LoginActivity
import com.valravex.music.activity.WelcomeActivity
import com.valravex.music.activity.music.LikeDetailActivity
import com.valravex.music.activity.personal.MyCollectActivity
import razerdp.basepopup.BasePopupWindow
import android.widget.CheckBox
import com.valravex.music.activity.ModeMusicListActivity
import com.valravex.music.activity.music.SheetDetailActivity
import com.valravex.music.activity.music.SongSheetAddActivity
import com.valravex.music.activity.music.SongSheetDetailActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.norvino.baselib.custom.TitleView
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.UpdateNameActivity
import com.valravex.music.activity.music.CreateMusicListActivity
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
import java.io.File
import java.util.Base64
import java.util.UUID

/** Song sheets: made with a cover, renamed, filled with songs, emptied, collected; liked songs; the collections. */
@RunWith(AndroidJUnit4::class)
class SheetsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()

        /**
         * Matches sheets to a user by comparing userId with the user's id as strings.
         */
        fun sheetsOf(u: JsonObject) = MusicServer.list("userSheets").filter { it["userId"].asString == u["id"].asString }

        /** The user picks [file] from the album in the picker the app opened (its source dialog, then the system picker). */
        fun pickImage(activity: Activity, file: File) {
            // The order matters: first the source AlertDialog, whose item 0 is chosen, then the
            // picker started for result. The RESULT_OK data is returned through the recorded
            // intent, so it reaches the request that asked for it.
            Host.idleUntil(3) { ShadowDialog.getLatestDialog() is AlertDialog }
            val source = ShadowDialog.getLatestDialog() as AlertDialog
            source.listView.performItemClick(null, 0, 0)
            Host.idleUntil(3) { shadowOf(activity).peekNextStartedActivityForResult() != null }
            val picker = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }

        fun image(): File = File.createTempFile("cover", ".png").apply {
            // Writes the bytes decoded from the db's "blankPng" entry into a new temp .png file.
            writeBytes(Base64.getDecoder().decode(MusicServer.db["blankPng"].asString))
        }

        /** Confirms the shown alert (CustomDialog.showBaseView). */
        fun confirm() {
            // Picks the last shown dialog that is still showing and has a tv_sure button; last
            // throws NoSuchElementException if there is none.
            val alert = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.tv_sure) != null }
            alert.findViewById<View>(R.id.tv_sure).performClick()
        }

        /** A sheet of [u]'s own, kept on the stand-in as saveSheet keeps it. */
        fun sheet(u: JsonObject, name: String, vararg songs: String): JsonObject = MusicServer.obj(
            "id" to "t-" + UUID.randomUUID(), "userId" to u["id"].asString, "name" to name, "img" to null, "like" to 0, "topping" to 0,
            "visibility" to 1, "createTime" to "2026-04-01 08:00:00", "musicIds" to songs.toList()
        ).also { MusicServer.db.getAsJsonArray("userSheets").add(it) }

        /**
         * A user's liked songs are the sheet with like set to 1; likes reads the first such sheet.
         */
        fun liked(u: JsonObject, vararg songs: String) = sheet(u, "我喜欢的音乐", *songs).also { it.addProperty("like", 1) }

        /**
         * A collect record links the user to fkId with a type string; the tests use "1" for an
         * album, "2" for a station and "4" for a sheet.
         */
        fun collected(u: JsonObject, type: String, id: String) =
            MusicServer.db.getAsJsonArray("collects").add(MusicServer.obj("userId" to u["id"].asString, "fkId" to id, "type" to type))

        fun collectsOf(u: JsonObject) =
            MusicServer.list("collects").filter { it["userId"].asString == u["id"].asString }.map { it["fkId"].asString to it["type"].asString }

        /** Taps the item showing [text] in a bottom popup of the app (BasePopupWindow with a grid of items). */
        fun popupItem(popup: BasePopupWindow, text: String) {
            // The grid is laid out only if it has no children yet. Then the first child whose
            // texts contain text has its linShare clicked, and first throws if no child matches.
            val grid = popup.contentView.findViewById<RecyclerView>(R.id.rvShare)
            if (grid.childCount == 0) {
                grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
                grid.layout(0, 0, grid.measuredWidth, grid.measuredHeight)
            }
            (0 until grid.childCount).map { grid.getChildAt(it) }.first { text in Host.texts(it) }.findViewById<View>(R.id.linShare).performClick()
        }

        /** Starts the app as StartTest does: WelcomeActivity, then MainActivity. */
        fun launch(): MainActivity {
            val welcome = Host.open(WelcomeActivity::class.java).get()
            // Welcome moves on by itself; the test waits until it has started its next activity
            // and then follows to MainActivity.
            Host.idleUntil(10) { shadowOf(welcome).peekNextStartedActivity() != null }
            return Host.follow(welcome, MainActivity::class.java).get()
        }

        fun songIds(sheet: JsonObject) = sheet["musicIds"].asJsonArray.map { it.asString }

        /**
         * Returns an empty list when the user has no liked sheet.
         */
        fun likes(u: JsonObject) = MusicServer.list("userSheets").firstOrNull { it["userId"].asString == u["id"].asString && it["like"].asInt == 1 }
            ?.let { songIds(it) }.orEmpty()

        /** The list row showing [text]. */
        fun row(list: RecyclerView, text: String): View =
            (0 until list.childCount).map { list.getChildAt(it) }.first { text in Host.texts(it) }

        fun shows(activity: Activity, text: String) = text in Host.texts(activity.window.decorView)
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    @Test
    fun aSheetIsMadeWithItsCoverThenRenamedWithANewCover() {
        val u = Host.signIn("建歌单的人")
        val create = Host.open(CreateMusicListActivity::class.java).get()
        val cover = image()
        create.findViewById<View>(R.id.imgcover).performClick()
        pickImage(create, cover)
        // imgurl is set only after the upload, and its key is the part after "/files/" in the
        // uploads map.
        Host.idleUntil { create.imgurl.isNotEmpty() }
        val key = create.imgurl.substringAfter("/files/")
        assertTrue(MusicServer.uploads.getValue(key).isNotEmpty())
        create.findViewById<EditText>(R.id.etContent).setText("通勤路上听")
        create.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        // The screen finishes once the save succeeds; only then is the new sheet looked up.
        Host.idleUntil { create.isFinishing }
        val made = sheetsOf(u).single { it["name"].asString == "通勤路上听" }
        assertEquals(create.imgurl, made["img"].asString)
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)

        val update = Host.open(UpdateNameActivity::class.java, Intent().putExtra("id", made["id"].asString).putExtra("name", "通勤路上听")).get()
        update.findViewById<View>(R.id.imgCover).performClick()
        pickImage(update, image())
        Host.idleUntil { !update.imgurl.isNullOrEmpty() }
        update.findViewById<EditText>(R.id.etContent).setText("周末的歌")
        update.findViewById<View>(R.id.btnRightText).performClick()
        Host.idleUntil { update.isFinishing }
        // made is the stored record, so the rename is seen on it without another lookup.
        assertEquals("周末的歌", made["name"].asString)
        assertEquals(update.imgurl, made["img"].asString)
        assertTrue(MusicServer.uploads.containsKey(update.imgurl!!.substringAfter("/files/")))
    }

    @Test
    fun songsAreAddedToAChosenSheetAndLikedOneByOneFromASongList() {
        val u = Host.signIn("加歌的人")
        val road = sheet(u, "路上", "1")
        // The ids come as one comma-separated string with a trailing comma; 2 and 4 are appended
        // after the sheet's existing 1.
        val add = Host.open(SongSheetAddActivity::class.java, Intent().putExtra("id", "2,4,")).get()
        Host.idleUntil { shows(add, "路上") }
        assertTrue(shows(add, "我喜欢的音乐"))
        row(add.findViewById(R.id.rvSheet), "路上").performClick()
        confirm()
        Host.idleUntil { add.isFinishing }
        assertEquals(listOf("1", "2", "4"), songIds(road))

        val songs = Host.open(ModeMusicListActivity::class.java, Intent().putExtra("index", 2)).get()
        Host.idleUntil { shows(songs, "星空下的约定") }
        val star = row(songs.findViewById(R.id.rvList), "星空下的约定")
        // clAdd2Sheet toggles the song in the liked sheet; the row's checkbox and likes(u) follow
        // each press.
        star.findViewById<View>(R.id.clAdd2Sheet).performClick()
        Host.idleUntil { star.findViewById<CheckBox>(R.id.cbStatus).isChecked }
        assertEquals(listOf("3"), likes(u))
        star.findViewById<View>(R.id.clAdd2Sheet).performClick()
        Host.idleUntil { !star.findViewById<CheckBox>(R.id.cbStatus).isChecked }
        assertEquals(emptyList<String>(), likes(u))
    }

    @Test
    fun mySheetShowsItsSongsAndSeveralAreRemovedAfterTheAlert() {
        val u = Host.signIn("整理歌单的人")
        val mine = sheet(u, "收拾中", "1", "2", "3")
        val detail = Host.open(SongSheetDetailActivity::class.java, Intent().putExtra("id", mine["id"].asString).putExtra("userId", u["id"].asString)).get()
        Host.idleUntil { shows(detail, "星空下的约定") }
        assertTrue(shows(detail, "收拾中") && shows(detail, "整理歌单的人") && shows(detail, "远方的牧歌"))
        // rlEdit enters the selecting mode, where tapping linMusicContent selects a row.
        detail.findViewById<View>(R.id.rlEdit).performClick()
        val list = detail.findViewById<RecyclerView>(R.id.rvMusics)
        row(list, "格桑花开").findViewById<View>(R.id.linMusicContent).performClick()
        row(list, "星空下的约定").findViewById<View>(R.id.linMusicContent).performClick()
        detail.findViewById<View>(R.id.tvDel).performClick()
        confirm()
        Host.idleUntil { !shows(detail, "格桑花开") }
        // Songs 1 and 3 were selected, so only 2 is left.
        assertEquals(listOf("2"), songIds(mine))
        assertTrue(shows(detail, "远方的牧歌") && !shows(detail, "星空下的约定"))
    }

    @Test
    fun editingAgainStartsWithNothingChosen() {
        val u = Host.signIn("反复整理的人")
        val mine = sheet(u, "来回改", "1", "2")
        val detail = Host.open(SongSheetDetailActivity::class.java, Intent().putExtra("id", mine["id"].asString).putExtra("userId", u["id"].asString)).get()
        Host.idleUntil { shows(detail, "远方的牧歌") }
        detail.findViewById<View>(R.id.rlEdit).performClick()
        // Selects every row and then closes the selecting mode.
        detail.findViewById<View>(R.id.linCheckAll).performClick()
        detail.findViewById<View>(R.id.tvClose).performClick()
        detail.findViewById<View>(R.id.rlEdit).performClick()
        Host.idleUntil(1)
        val list = detail.findViewById<RecyclerView>(R.id.rvMusics)
        // Reopening the mode must show no checked rows.
        assertTrue((0 until list.childCount).none { list.getChildAt(it).findViewById<CheckBox>(R.id.cbSelect).isChecked })
        detail.findViewById<View>(R.id.tvToSheet).performClick()
        assertEquals(detail.getString(R.string.hint_choose_content), Host.lastToast())
        // With nothing chosen, tvToSheet only shows the hint toast and starts no screen.
        assertEquals(null, shadowOf(detail).peekNextStartedActivity())
    }

    @Test
    fun anotherUsersSheetIsCollectedAndTakenBack() {
        val owner = Host.signIn("分享歌单的人")
        val theirs = sheet(owner, "夜里听", "2", "5")
        val u = Host.signIn("收藏歌单的人")
        val detail = Host.open(SheetDetailActivity::class.java, Intent().putExtra("id", theirs["id"].asString).putExtra("userId", owner["id"].asString)).get()
        Host.idleUntil { shows(detail, "酥油茶") && shows(detail, "夜里听") && shows(detail, "分享歌单的人") }  // its songs and its details: two requests
        assertTrue(shows(detail, "夜里听") && shows(detail, "分享歌单的人") && shows(detail, detail.getString(R.string.tips_collect)))
        detail.findViewById<View>(R.id.rlCollect).performClick()
        Host.idleUntil { shows(detail, detail.getString(R.string.tips_collect_cancel_2)) }
        // A lambda, so each call reads the collects again; a sheet is collected with type "4".
        val mine = { MusicServer.list("collects").filter { it["userId"].asString == u["id"].asString }.map { it["fkId"].asString to it["type"].asString } }
        assertEquals(listOf(theirs["id"].asString to "4"), mine())
        detail.findViewById<View>(R.id.rlCollect).performClick()
        Host.idleUntil { shows(detail, detail.getString(R.string.tips_collect)) }
        assertEquals(emptyList<Pair<String, String>>(), mine())
    }

    @Test
    fun likedSongsShowAndOneIsRemovedFromItsMenu() {
        val u = Host.signIn("喜欢听歌的人")
        liked(u, "1", "2")
        val like = Host.open(LikeDetailActivity::class.java, Intent().putExtra("userId", u["id"].asString)).get()
        Host.idleUntil { shows(like, "远方的牧歌") }
        assertTrue(shows(like, "格桑花开"))
        // The row's iv_mode opens popupLocalMusic, whose delete item then needs confirming.
        row(like.findViewById(R.id.rvMusics), "格桑花开").findViewById<View>(R.id.iv_mode).performClick()
        popupItem(like.popupLocalMusic!!, like.getString(R.string.btn_del))
        confirm()
        Host.idleUntil { !shows(like, "格桑花开") && shows(like, "远方的牧歌") }  // the list is emptied, then reloaded
        assertEquals(listOf("2"), likes(u))
        assertTrue(shows(like, "远方的牧歌"))
    }

    @Test
    fun thePersonalTabShowsMySheetsPinsOneDeletesOneAndDropsACollectedOne() {
        val other = Host.signIn("别人")
        val theirs = sheet(other, "夜里听", "2")
        val u = Host.signIn("我的音乐")
        // The evening sheet has the later createTime, and the list shows it above the morning one.
        val morning = sheet(u, "早上", "1").also { it.addProperty("createTime", "2026-04-01 07:00:00") }
        val evening = sheet(u, "晚上", "2", "3").also { it.addProperty("createTime", "2026-04-02 20:00:00") }
        collected(u, "4", theirs["id"].asString)
        val main = launch()
        main.findViewById<View>(R.id.tabMusic).performClick()
        Host.idleUntil { shows(main, "早上") && shows(main, "夜里听") }
        val texts = { Host.texts(main.window.decorView) }
        assertTrue(texts().toString(), texts().indexOf("晚上") < texts().indexOf("早上") && "我喜欢的音乐" in texts())

        main.findViewById<View>(R.id.tv_gl).performClick()
        // iv_top pins the sheet: its topping becomes positive, and it moves above the evening one.
        row(main.findViewById(R.id.rvMusicList), "早上").findViewById<View>(R.id.iv_top).performClick()
        // The index range also requires morning to be shown at all, since indexOf returns -1 when
        // a text is missing.
        Host.idleUntil { texts().indexOf("早上") in 0 until texts().indexOf("晚上") }
        assertTrue(morning["topping"].asLong > 0)
        main.findViewById<View>(R.id.tv_gl).performClick()
        row(main.findViewById(R.id.rvMusicList), "早上").findViewById<View>(R.id.iv_mode).performClick()
        // The personal tab's fragment is found by the tag "tag5", and its popuplist is used for
        // the row menu.
        val personal = main.supportFragmentManager.findFragmentByTag("tag5") as PersonalFragment
        popupItem(personal.popuplist!!, main.getString(R.string.srl_header_gk))
        // The item named by srl_header_gk sets the sheet's visibility to 0.
        Host.idleUntil { morning["visibility"].asInt == 0 }
        assertEquals(0, morning["visibility"].asInt)

        // Waits until the evening row is laid out again after the earlier changes.
        Host.idleUntil { runCatching { row(main.findViewById(R.id.rvMusicList), "晚上") }.isSuccess }
        row(main.findViewById(R.id.rvMusicList), "晚上").findViewById<View>(R.id.song_btn).performClick()
        Host.idleUntil { !shows(main, "晚上") }
        // Only the sheets with like 0 are the user's own sheets; the liked sheet is left out.
        assertEquals(listOf("早上"), sheetsOf(u).filter { it["like"].asInt == 0 }.map { it["name"].asString })
        // The deleted sheet's record must be gone from the server's list, not just hidden.
        assertTrue(evening !in MusicServer.list("userSheets"))

        row(main.findViewById(R.id.rvCollectList), "夜里听").findViewById<View>(R.id.song_btn).performClick()
        Host.idleUntil { !shows(main, "夜里听") }
        assertEquals(emptyList<Pair<String, String>>(), collectsOf(u))
    }

    @Test
    fun myCollectionsShowLikedSongsAlbumsAndStationsAndATabIsCleared() {
        val u = Host.signIn("收藏很多的人")
        liked(u, "1", "4")
        // An album collected as type "1" and a station as type "2", shown on pages 2 and 3 of the
        // pager.
        collected(u, "1", "102")
        collected(u, "2", "301")
        val mine = Host.open(MyCollectActivity::class.java).get()
        Host.idleUntil { shows(mine, "转山转水") }
        assertTrue(shows(mine, "格桑花开"))
        val pager = mine.findViewById<ViewPager>(R.id.vPager)
        pager.currentItem = 2
        Host.idleUntil { shows(mine, "高原的风") }
        pager.currentItem = 3
        Host.idleUntil { shows(mine, "清晨牧场") }

        // The title button clears the current page only, so after returning to page 2 only the
        // station collect remains.
        pager.currentItem = 2
        mine.findViewById<TitleView>(R.id.titleView).btnRightImg.performClick()
        confirm()
        Host.idleUntil { !shows(mine, "高原的风") }
        assertEquals(listOf("301" to "2"), collectsOf(u))
    }

    @Test
    fun sheetNamesAreCheckedBeforeAndWhenSaving() {
        val u = Host.signIn("起名字的人")
        sheet(u, "同名")
        val create = Host.open(CreateMusicListActivity::class.java).get()
        create.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        // Saving with an empty name only shows the hint_publish_dynamic toast.
        Host.idleUntil(3) { Host.lastToast() == create.getString(R.string.hint_publish_dynamic) }
        assertEquals(create.getString(R.string.hint_publish_dynamic), Host.lastToast())
        create.findViewById<EditText>(R.id.etContent).setText("同名")
        create.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        Host.idleUntil(3) { Host.lastToast() == "歌单名称已存在" }
        assertEquals("歌单名称已存在", Host.lastToast())
        // A duplicate name is refused on saving: the screen stays open, and there is still exactly
        // one sheet with that name.
        assertTrue(!create.isFinishing && sheetsOf(u).count { it["name"].asString == "同名" } == 1)

        val update = Host.open(UpdateNameActivity::class.java, Intent().putExtra("id", sheetsOf(u).first()["id"].asString).putExtra("name", "同名")).get()
        // Saving the same name unchanged shows hint_edit_content, and the screen stays open.
        update.findViewById<View>(R.id.btnRightText).performClick()
        Host.idleUntil(3) { Host.lastToast() == update.getString(R.string.hint_edit_content) }
        assertEquals(update.getString(R.string.hint_edit_content), Host.lastToast())
        assertTrue(!update.isFinishing)
    }

    @Test
    fun aSongIsAddedOnceAndNothingChosenIsNotRemoved() {
        val u = Host.signIn("挑歌的人")
        val road = sheet(u, "路上", "1")
        val add = Host.open(SongSheetAddActivity::class.java, Intent().putExtra("id", "1")).get()
        Host.idleUntil { shows(add, "路上") }
        row(add.findViewById(R.id.rvSheet), "路上").performClick()
        confirm()
        // Song 1 is already in the sheet, so adding it is refused with a toast and the sheet stays
        // the same.
        Host.idleUntil(3) { Host.lastToast() == "歌曲已在歌单中" }
        assertEquals("歌曲已在歌单中", Host.lastToast())
        assertTrue(!add.isFinishing && songIds(road) == listOf("1"))

        val detail = Host.open(SongSheetDetailActivity::class.java, Intent().putExtra("id", road["id"].asString)).get()
        Host.idleUntil { shows(detail, "格桑花开") }
        detail.findViewById<View>(R.id.rlEdit).performClick()
        // Deleting with nothing selected, even after the alert, shows hint_choose_content and
        // leaves the sheet unchanged.
        detail.findViewById<View>(R.id.tvDel).performClick()
        confirm()
        Host.idleUntil(3) { Host.lastToast() == detail.getString(R.string.hint_choose_content) }
        assertEquals(detail.getString(R.string.hint_choose_content), Host.lastToast())
        assertEquals(listOf("1"), songIds(road))
    }

    @Test
    fun signedOutSheetsSendToLoginAndCollectNothing() {
        val owner = Host.signIn("公开歌单的人")
        val theirs = sheet(owner, "大家听", "1")
        SharePreUser.saveString(Constance.TOKEN.v2, "")
        val add = Host.open(SongSheetAddActivity::class.java, Intent().putExtra("id", "1")).get()
        add.findViewById<View>(R.id.linToAddSheet).performClick()
        // The login screen may be started from the activity or from the application, so either
        // recording is accepted.
        Host.idleUntil(3) { shadowOf(add).peekNextStartedActivity() != null || shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val started = shadowOf(add).nextStartedActivity ?: shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started?.component?.className)

        val detail = Host.open(SheetDetailActivity::class.java, Intent().putExtra("id", theirs["id"].asString)).get()
        Host.idleUntil { shows(detail, "大家听") }
        detail.findViewById<View>(R.id.rlCollect).performClick()
        // After the click the label must still offer collecting, and no collect record exists for
        // the sheet.
        Host.idleUntil(2)
        assertTrue(shows(detail, detail.getString(R.string.tips_collect)))
        assertEquals(0, MusicServer.list("collects").count { it["fkId"].asString == theirs["id"].asString })
    }
}
