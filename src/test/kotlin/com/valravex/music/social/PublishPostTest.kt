/*
 * Drives the real publish screen under Robolectric against a server started once for the class,
 * then checks the records that server stored. Each test signs in a fresh user and reaches the
 * publish screen from the main screen through openPublish. It finds its post among the dynamics
 * records by that user's id, so records left by other tests do not count. Robolectric does not
 * deliver results between screens, so the test hands back the file picker's answer and the work
 * chooser's result itself with receiveResult. Each of those answers must come after the screen has
 * asked for it.
 */
package com.valravex.music.social

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.recyclerview.widget.RecyclerView
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.activity.home.PublishDynamicActivity
import com.valravex.music.activity.personal.PublishChoiceObjActivity
import com.valravex.music.fragment.ForumFragment
import com.valravex.music.popup.PopupPublish
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.MusicServer
import java.io.File
import java.util.Base64

/** Publishing a post from the posts tab: text, a picture picked and uploaded to the stand-in's OSS host, the song it names. */
@RunWith(AndroidJUnit4::class)
class PublishPostTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** The posts tab's publish button, then "publish a post" in its popup: the publish screen. */
    private fun openPublish(): PublishDynamicActivity {
        val main = Host.open(MainActivity::class.java).get()
        main.findViewById<View>(R.id.tabDynamic).performClick()
        // The tab click adds the fragment through the fragment manager, which may not have built
        // its view yet, and the cast and requireView below need both.
        Host.idleUntil { main.supportFragmentManager.findFragmentByTag("tag3")?.view != null }
        val forum = main.supportFragmentManager.findFragmentByTag("tag3") as ForumFragment
        forum.requireView().findViewById<View>(R.id.imgPublish).performClick()
        // The popup is reached through the fragment's private popupPublish field by reflection, so
        // renaming that field breaks this lookup only when the test runs.
        val popup = ForumFragment::class.java.getDeclaredField("popupPublish").apply { isAccessible = true }.get(forum) as PopupPublish
        popup.findViewById<View>(R.id.tvPublishDynamic).performClick()
        return Host.follow(main, PublishDynamicActivity::class.java).get()
    }

    /** Answers the system picker the screen started with [file], as the picker's result does. */
    private fun pick(screen: Activity, file: File) {
        // Pops the picker request so its request code can be answered below.
        val asked = shadowOf(screen).nextStartedActivityForResult
        // startActivityForResult also records the same start in the plain started list, so it is
        // popped there too and a later peek or follow does not take it for a new screen.
        shadowOf(screen).nextStartedActivity
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun aPostWithAPictureAndASongIsUploadedAndPublished() {
        val me = Host.signIn("发帖的人", Social.newUser("发帖的人"))["id"].asString
        val publish = openPublish()
        publish.findViewById<EditText>(R.id.editContent).setText("草原上的第一场雪")
        publish.findViewById<View>(R.id.img1).performClick()
        val png = File.createTempFile("snow", ".png").apply { writeBytes(Base64.getDecoder().decode(MusicServer.db["blankPng"].asString)) }
        pick(publish, png)
        Host.idleUntil { publish.findViewById<RecyclerView>(R.id.rvImgs).adapter?.itemCount == 2 }  // the picture and the add button
        // the song the post names, chosen in the work chooser
        publish.findViewById<View>(R.id.btnChoice).performClick()
        // Item 0 of the dialog that btnChoice opens is the one that starts the work chooser
        // followed below, so reordering that dialog's items breaks this step.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val asked = shadowOf(publish).peekNextStartedActivityForResult().intent
        val chooser = Host.follow(publish, PublishChoiceObjActivity::class.java).get()
        val works = chooser.findViewById<RecyclerView>(R.id.rvList)
        Host.idleUntil { "格桑花开" in Host.texts(works) }
        Social.row(works, "格桑花开").findViewById<View>(R.id.root).performClick()
        chooser.findViewById<View>(R.id.btnRightText).performClick()
        assertTrue(chooser.isFinishing)
        // Copies the finished chooser's result code and intent back into the publish screen, as
        // Android would.
        shadowOf(publish).receiveResult(asked, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        assertEquals("歌曲：格桑花开", publish.findViewById<TextView>(R.id.tvWorks).text.toString())
        publish.findViewById<View>(R.id.tvPublish).performClick()
        // Waits longer than the default because publishing first uploads the picture and then
        // posts.
        Host.idleUntil(20) { publish.isFinishing }

        assertTrue(publish.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(publish).resultCode)
        // single also fails if one publish made two posts.
        val post = Social.records("dynamics").single { it["userId"].asString == me }
        assertEquals("草原上的第一场雪", post["content"].asString)
        assertEquals("1", post["musicId"].asString)
        assertEquals(0, post["relateType"].asInt)
        val key = post["images"].asString.substringAfter(".example/")
        assertTrue(key, key.startsWith("android/") && MusicServer.uploads[key]?.isNotEmpty() == true)
    }

    @Test
    fun aPostNeedsTextAndAPictureOrVideo() {
        val me = Host.signIn("空帖的人", Social.newUser("空帖的人"))["id"].asString
        val publish = openPublish()
        // The content check comes before the picture check: an empty post gives the first toast,
        // and text alone gives the second.
        publish.findViewById<View>(R.id.tvPublish).performClick()
        assertTrue(Social.toastShown("请输入动态内容"))
        publish.findViewById<EditText>(R.id.editContent).setText("只有字")
        publish.findViewById<View>(R.id.tvPublish).performClick()
        assertTrue(Social.toastShown("请选择图片或视频"))
        // Lets pending work run once before checking that nothing was published.
        Host.idleUntil(1)
        assertTrue(!publish.isFinishing && Social.records("dynamics").none { it["userId"].asString == me })
    }
}
