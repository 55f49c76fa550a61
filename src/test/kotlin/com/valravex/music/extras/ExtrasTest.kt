/*
 * Robolectric tests that drive the app's update check, skin, dress, feedback, share and web
 * screens against the in-process MusicServer. They then check what the server stored, which toast
 * or dialog appeared, and which activity was started. JUnit starts the server once for the class,
 * starts the providers before each test and closes everything after it. Requests and callbacks
 * finish later on the looper, so nearly every step waits with Host.idleUntil before asserting. The
 * server's JSON lives for the whole class, so a test that edits shared data such as the app
 * version puts it back.
 */
package com.valravex.music.extras

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.bean.UserBean
import com.valravex.music.bean.Music
import com.valravex.music.PopupShare2
import com.valravex.music.popup.PopupMusicCover
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
import com.google.gson.Gson
import androidx.viewpager.widget.ViewPager
import com.valravex.music.fragment.CommentFragment
import com.valravex.music.fragment.HeadListFragment
import com.norvino.baselib.utils.OssUtils
import org.robolectric.shadows.ShadowDialog
import com.valravex.music.activity.WebActivity
import com.valravex.music.activity.personal.FeedbackActivity
import com.valravex.music.activity.personal.FeedbackDetailsActivity
import com.valravex.music.activity.personal.PersonalizedActivity
import com.valravex.music.fragment.SkinPeelerFragment
import com.valravex.music.utils.StyleUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import server.MusicServer
import java.io.File

/** Skins, dresses, feedback, web pages and the app update, against the server stand-in. */
@RunWith(AndroidJUnit4::class)
class ExtrasTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** The text of the last toast (utilcode shows it from the main looper, in a view of its own). */
    private fun toast(): String? {
        // The shadow is only checked for whether a toast exists; the text itself is read through
        // Host.lastToast.
        Host.idleUntil(2) { ShadowToast.getLatestToast() != null }
        return Host.lastToast()
    }

    /**
     * Clicks a whole row, or a child view inside it when id is given.
     */
    private fun RecyclerView.clickItem(position: Int, id: Int? = null) {
        // measure(0, 0) passes two UNSPECIFIED specs, and the fixed layout box makes the list bind
        // rows; a position outside that box has no holder, so the !! throws.
        measure(0, 0); layout(0, 0, 1080, 400)
        val item = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) item else item.findViewById(id)).performClick()
    }

    @Test
    fun aNewerVersionIsOfferedAndDownloaded() {
        // Opening the main screen runs the version check; the server's app record holds 1.1 unless
        // a test changes it.
        val main = Host.open(MainActivity::class.java).get()
        Host.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现新版本 V1.1", shadowOf(dialog).title)
        // Accepting starts the download of update_1.1.apk into the app's own Downloads directory.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val apk = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update_1.1.apk")
        // The ACTION_VIEW intent signals that the download finished; peek leaves it queued so
        // nextStartedActivity can read its type below.
        Host.idleUntil { shadowOf(ApplicationProvider.getApplicationContext<Application>()).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        assertTrue(apk.length() > 0)
        // This MIME type is the standard one for Android packages, so the intent asks the system
        // to install the file.
        assertEquals("application/vnd.android.package-archive",
            shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity.type)
    }

    @Test
    fun theSameVersionIsLeftAlone() {
        // db holds the server's live JSON, so editing this object changes what the next version
        // check returns.
        val app = MusicServer.db["app"].asJsonObject
        app.addProperty("version", "1.0")
        // finally puts 1.1 back even if an assertion fails, because the server outlives this test
        // and the other update test expects the dialog.
        try {
            // Clears dialogs left by earlier tests, so a stale one can't break the null check.
            ShadowAlertDialog.reset()
            Host.open(MainActivity::class.java)
            // There is no event to wait for, so it idles for a fixed time and then checks that no
            // dialog was shown.
            Host.idleUntil(3)
            assertNull(ShadowAlertDialog.getLatestAlertDialog())
        } finally {
            app.addProperty("version", "1.1")
        }
    }

    @Test
    fun aChosenSkinColoursTheMainScreen() {
        Host.signIn("装扮达人")["id"].asString
        val screen = Host.open(PersonalizedActivity::class.java).get()
        val skins = screen.supportFragmentManager.fragments.filterIsInstance<SkinPeelerFragment>().single()
        val list = skins.requireView().findViewById<RecyclerView>(R.id.rvContent)
        Host.idleUntil { (list.adapter?.itemCount ?: 0) == 3 }  // the built-in green, then the server's two
        // Position 1 is the first of the server's skins, right after the built-in one.
        list.clickItem(1)
        // Confirming saves the colour and starts the main screen again.
        skins.requireView().findViewById<View>(R.id.tvLogOut2).performClick()
        val saved = StyleUtils.defColor()
        // The saved value is the lightened form of the skin's hex colour, as an int, not the hex
        // colour itself.
        assertEquals(android.graphics.Color.parseColor(unnamed.ColorUtils.getOneSixthLightColor("#3A8EE6")), saved)
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity  // AppUtils.jumpToMain
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        // Reopens MainActivity with the very intent that was started, so it comes up as it would
        // after the restart.
        val main = Host.open(MainActivity::class.java, intent).get()
        val nav = main.findViewById<View>(R.id.layoutBottomNav).background as GradientDrawable
        assertEquals(saved, nav.color!!.defaultColor)
    }

    @Test
    fun aCustomHomeBackgroundIsForVipsAndIsUploadedAndSaved() {
        val user = Host.signIn("装扮达人")["id"].asString
        MyApp.setUserBean(Gson().fromJson("{\"id\": \"$user\", \"vip\": 0}", UserBean::class.java))  // as MainActivity keeps it from getUserInfo
        val screen = Host.open(PersonalizedActivity::class.java).get()
        val homes = screen.findViewById<RecyclerView>(R.id.rvMyBgList)
        // Both the list and the storage client must be ready before an upload can be tried.
        Host.idleUntil { screen.myHomeList.size == 2 && OssUtils.get().ossClient != null }  // "custom", then the server's
        // Row 0 is the custom entry; with vip 0 a refusal dialog appears instead of the picture
        // picker.
        homes.clickItem(0)
        Host.idleUntil(1)
        val refused = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent).text.toString()
        assertEquals(String.format(screen.getString(R.string.alert_change_bg), "VIP"), refused)

        // The user is now a VIP; the picker is skipped, and the work its callback does is done by
        // hand below.
        MyApp.setUserBean(Gson().fromJson("{\"id\": \"$user\", \"vip\": 1}", UserBean::class.java))
        // what the picker's callback does with the chosen picture (PersonalizedActivityInitDataOnItemViewBindingClosure2x1)
        val image = File(screen.cacheDir, "home.png").apply { writeBytes(byteArrayOf(5, 5)) }
        // Fills dressParam as the callback does: an empty name and type 1, which the server saves
        // as the dress type.
        screen.dressParam.clear(); screen.dressParam["name"] = ""; screen.dressParam["type"] = "1"
        // The server receives the file under android/ plus its name, and a dress record with that
        // path as its img.
        screen.uploadFile(1, image.path)
        Host.idleUntil { MusicServer.list("dresses").any { it["userId"]?.asString == user } }
        val dress = MusicServer.list("dresses").single { it["userId"]?.asString == user }
        assertEquals("1", dress["type"].asString)
        assertTrue(dress["img"].asString.endsWith("android/home.png"))
        // The stored bytes match the local file, so the upload sent its content unchanged.
        assertTrue(MusicServer.uploads["android/home.png"]!!.contentEquals(byteArrayOf(5, 5)))
    }

    @Test
    fun aVipHeadPendantIsWornByAVipAndRefusedOtherwise() {
        val id = Host.signIn("装扮达人")["id"].asString
        // This is the server's own user object, so setting vip here affects the next request, and
        // headImgDress shows up here once saved.
        val user = MusicServer.list("users").single { it["id"].asString == id }
        // Each call rebuilds the local user from the server's current vip and opens a fresh
        // screen, then taps the pendant.
        fun pendants(): HeadListFragment {
            MyApp.setUserBean(Gson().fromJson("{\"id\": \"$id\", \"vip\": ${user["vip"].asInt}}", UserBean::class.java))
            val screen = Host.open(PersonalizedActivity::class.java).get()
            // The screen holds HeadListFragment pages told apart by their type argument; the
            // pendant list is type 1.
            val heads = screen.supportFragmentManager.fragments.filterIsInstance<HeadListFragment>().single { it.arguments?.getString("type") == "1" }
            Host.idleUntil { heads.headList.size == 2 }
            heads.requireView().findViewById<RecyclerView>(R.id.rvHeadList).clickItem(1, R.id.linContent)  // 经轮挂件, for VIPs
            Host.idleUntil(1)
            return heads
        }
        val refused = pendants()
        assertEquals(String.format(refused.getString(R.string.alert_change_bg), "VIP"),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent).text.toString())
        // The refusal saved nothing on the server user.
        assertNull(user["headImgDress"])

        // Makes the server user a VIP, which pendants() then copies into the local user.
        user.addProperty("vip", 1)
        pendants()
        Host.idleUntil { user["headImgDress"] != null }
        // The saved value is the server root plus the pendant's file path.
        assertEquals(MusicServer.root + "files/d5.png", user["headImgDress"].asString)
    }

    @Test
    fun aChosenCommentBackgroundIsSavedForTheUser() {
        val user = Host.signIn("装扮达人")["id"].asString
        val screen = Host.open(PersonalizedActivity::class.java).get()
        // Page 4 holds the comment-background fragment; its view exists only after the pager
        // settles.
        screen.findViewById<ViewPager>(R.id.vPager).currentItem = 4
        Host.idleUntil(1)
        val comments = screen.supportFragmentManager.fragments.filterIsInstance<CommentFragment>().single()
        val list = comments.requireView().findViewById<RecyclerView>(R.id.rvContent)
        Host.idleUntil { (list.adapter?.itemCount ?: 0) == 2 }  // "no background", then the server's
        // Uses a taller box than clickItem and clicks the row's container child.
        list.measure(0, 0); list.layout(0, 0, 1080, 800)
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.container).performClick()
        val saved = MusicServer.list("users").single { it["id"].asString == user }
        Host.idleUntil { saved["commentBackground"] != null }
        // The user's commentBackground is saved as the img of dress d4, the server entry at row 1.
        assertEquals(MusicServer.list("dresses").single { it["id"].asString == "d4" }["img"].asString, saved["commentBackground"].asString)
    }

    @Test
    fun feedbackIsSentWithItsImagesAndReadBack() {
        val user = Host.signIn("装扮达人")["id"].asString
        val screen = Host.open(FeedbackActivity::class.java).get()
        val send = screen.findViewById<View>(R.id.btnRightText)
        send.performClick()  // no text: refused before any request
        // The refusal toast reuses the input field's hint text.
        assertEquals(screen.getString(R.string.hint_edit_proposal), toast())
        assertTrue(MusicServer.list("feedbacks").none { it["userId"].asString == user })

        val image = File(screen.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(7, 7, 7)) }
        screen.imgSelectList.add(image.path)  // what the picture picker hands back
        screen.findViewById<EditText>(R.id.etInput).setText("播放页偶尔卡顿")
        // Waits for the storage client that the image upload needs.
        Host.idleUntil(5) { OssUtils.get().ossClient != null }
        send.performClick()
        // The screen finishes only after the feedback is sent, so this wait covers the upload and
        // the request.
        Host.idleUntil { screen.isFinishing }
        val sent = MusicServer.list("feedbacks").single { it["userId"].asString == user }
        assertTrue(MusicServer.uploads["android/shot.png"]!!.contentEquals(byteArrayOf(7, 7, 7)))
        // imgs holds the uploaded path, which ends in the file name.
        assertTrue(sent["imgs"].asString.endsWith("shot.png"))

        // Opens the details by the server's id for this feedback; the text and one image row come
        // back from the server.
        val details = Host.open(FeedbackDetailsActivity::class.java, Intent().putExtras(Bundle().apply { putString("id", sent["id"].asString) })).get()
        Host.idleUntil { "播放页偶尔卡顿" in Host.texts(details.window.decorView) }
        assertEquals(1, details.findViewById<RecyclerView>(R.id.recycleView).adapter!!.itemCount)
    }

    @Test
    fun aSongIsSharedAsALinkAndAsACard() {
        val host = Host.open(WebActivity::class.java).get()  // any screen holding the share sheet
        val song = Gson().fromJson("{\"id\": 1, \"name\": \"格桑花开\", \"singerName\": \"卓玛\"}", Music::class.java)
        // The song is handed to the sheet before it opens, since the link is built from the song's
        // id.
        val share = PopupShare2(host)
        share.updateData("0", song)
        share.showPopupWindow()
        Host.idleUntil(1)
        val items = share.findViewById<RecyclerView>(R.id.rvShare)
        items.clickItem(1, R.id.linShare)  // WeChat
        // ShareAction.last is the last share action built; its web media holds the link with the
        // song's id.
        assertEquals("https://share.app.example/music/share/index.html#/Player?id=1", (ShareAction.last.media as UMWeb).url)

        // The sheet is shown again for the second choice, and the same list view is reused.
        share.showPopupWindow()
        Host.idleUntil(1)
        items.clickItem(0, R.id.linShare)  // the poster card
        // The card is held in a private field, so it is read through reflection.
        val card = PopupShare2::class.java.getDeclaredField("popupMusicCover").apply { isAccessible = true }.get(share) as PopupMusicCover
        Host.idleUntil { card.isShowing }
        val texts = Host.texts(card.contentView)
        // Passing the texts as the message prints everything found if the check fails.
        assertTrue(texts.toString(), texts.containsAll(listOf("格桑花开", "卓玛")))
    }

    @Test
    fun aWebPageShowsTheSystemTextAndPreviewsItsImages() {
        // key names the server text the page loads, and title sets the screen's title.
        val web = Host.open(WebActivity::class.java, Intent().putExtras(Bundle().apply { putString("title", "用户协议"); putString("key", "userAgreement") })).get()
        val view = web.findViewById<WebView>(R.id.webView)
        // The page is loaded through loadDataWithBaseURL, so the shadow keeps the HTML that was
        // passed in.
        Host.idleUntil { shadowOf(view).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(view).lastLoadDataWithBaseURL.data.contains("欢迎使用本应用"))
        // Calls the JavaScript bridge registered as imagelistener directly, as a tap in the page
        // would.
        val js = shadowOf(view).getJavascriptInterface("imagelistener") as com.norvino.baselib.utils.MJavascriptInterface
        js.openImage("a.png", "a.png,b.png", 1)  // what the page's script calls on a tap
        val preview = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        // The tapped index 1 arrives as the preview's position extra; a missing extra would read
        // as 0.
        assertEquals(1, preview.getIntExtra("position", 0))
    }
}
