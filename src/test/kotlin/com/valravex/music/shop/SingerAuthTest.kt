/*
 * Drives the singer authentication screen through three cases. First, a refused authentication is
 * read back, fails with a wrong SMS code and with a blank field, then goes through with the code
 * actually sent. Second, the ID card screen hands back the stored images. Third, that screen
 * refuses to finish when it has none. Each test seeds MusicServer.db with the record the screen
 * should load, clicks through the activity, and checks both the widgets and the stored record. The
 * server starts once for the class, while providers are started before each test and everything is
 * closed after it.
 */
package com.valravex.music.shop

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import com.norvino.baselib.custom.TitleView
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.personal.SingerAuthenticationActivity
import com.valravex.music.activity.personal.UserIdentityActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.MusicServer

/** Singer authentication: its state read back, sent again with the SMS code of the contact phone. */
@RunWith(AndroidJUnit4::class)
class SingerAuthTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /**
     * Finds the user's one authentication record; single throws if the user has none or several,
     * so each test seeds at most one record per signed-in user.
     */
    private fun auth(user: JsonObject) = MusicServer.list("singerAuths").single { it["userId"].asString == user["id"].asString }

    @Test
    fun aRefusedAuthenticationIsSentAgainWithTheSmsCodeAndThenReadsBackAsAuditing() {
        val user = Host.signIn("歌手")
        // Seven fixed digits plus a random suffix from 1000 to 9999 give an eleven-digit number;
        // the SMS lookup below takes the only key ending with it, and single fails if two keys do.
        val phone = "1370000" + (1000..9999).random()
        // the earlier authentication, with the ID card images it uploaded, refused by the audit: the test's own data
        MusicServer.db.getAsJsonArray("singerAuths").add(MusicServer.obj("userId" to user["id"].asString, "auditState" to 2,
            "auditReason" to "身份证照片不清晰", "name" to "次仁", "sex" to "1", "nation" to "藏族", "idCardNo" to "540102199001011234",
            "contact" to phone, "idCardEmblem" to "{base}files/card1.png", "idCardPerson" to "{base}files/card2.png"))

        val screen = Host.open(SingerAuthenticationActivity::class.java).get()
        // The refusal reason reaches the screen from the server, so the checks wait for it; shown
        // collects every text under the window's decor view.
        Host.idleUntil { "身份证照片不清晰" in shown(screen) }
        // The seeded sex "1" must read back as 男, and the failure notice and the refusal reason
        // must both be on screen; the list of texts is the failure message.
        assertTrue(shown(screen).toString(), shown(screen).containsAll(listOf(screen.getString(R.string.tips_verify_failed), "身份证照片不清晰", "男")))
        assertEquals("次仁", screen.findViewById<EditText>(R.id.etUserName).text.toString())

        // Asking for the code first puts an entry for the phone into MusicServer.sms, whose value
        // is the code the submit is later checked against.
        screen.findViewById<View>(R.id.tvGetMsgCode).performClick()
        Host.idleUntil { MusicServer.sms.keys.any { it.endsWith(phone) } }
        val sent = MusicServer.sms.entries.single { it.key.endsWith(phone) }
        val submit = screen.findViewById<TitleView>(R.id.titleView).btnRightText
        // Chooses a code sure to differ from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        screen.findViewById<EditText>(R.id.etInput).setText(if (sent.value == "000000") "111111" else "000000")
        submit.performClick()
        Host.idleUntil(2)
        assertEquals(2, auth(user)["auditState"].asInt)  // a wrong code: refused, nothing changed
        // With the nation blanked, the submit must stop before the record changes, so the state
        // stays 2.
        screen.findViewById<EditText>(R.id.editNation).setText("")
        submit.performClick()
        Host.idleUntil(1)
        assertEquals(2, auth(user)["auditState"].asInt)  // an empty field is caught on the screen

        screen.findViewById<EditText>(R.id.editNation).setText("藏族")
        // Restores the nation and enters the code actually sent, the only path on which the record
        // is expected to change.
        screen.findViewById<EditText>(R.id.etInput).setText(sent.value)
        submit.performClick()
        Host.idleUntil { screen.isFinishing }
        val sentAgain = auth(user)
        // After the successful submit the state is 0, and the name, sex and front card image carry
        // over from the refused record without being picked again. Replacing MusicServer.root with
        // {base} lets the stored URL match the seed whichever form was sent.
        assertEquals(listOf("0", "次仁", "1", "{base}files/card1.png"), listOf(sentAgain["auditState"].asString, sentAgain["name"].asString,
            sentAgain["sex"].asString, sentAgain["idCardEmblem"].asString.replace(MusicServer.root, "{base}")))

        val again = Host.open(SingerAuthenticationActivity::class.java).get()
        // A fresh screen reads the new state: it shows the verifying text, hides the submit button
        // and disables the name field.
        Host.idleUntil { again.getString(R.string.tips_verifying) in shown(again) }
        assertEquals(again.getString(R.string.tips_verifying), again.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertTrue(!again.findViewById<TitleView>(R.id.titleView).btnRightText.isShown && !again.findViewById<EditText>(R.id.etUserName).isEnabled)
    }

    @Test
    fun theIdCardsAlreadyUploadedAreHandedBackWhenNoneIsPickedAgain() {
        val user = Host.signIn("换证的人")
        MusicServer.db.getAsJsonArray("singerAuths").add(MusicServer.obj("userId" to user["id"].asString, "auditState" to 2,
            "name" to "卓玛", "idCardEmblem" to "{base}files/front.png", "idCardPerson" to "{base}files/back.png"))
        val screen = Host.open(SingerAuthenticationActivity::class.java).get()
        Host.idleUntil { screen.findViewById<EditText>(R.id.etUserName).text.toString() == "卓玛" }

        // The ID card button starts the card screen for a result; Robolectric's shadow returns
        // that intent, so the card screen opens with the same extras.
        screen.findViewById<View>(R.id.updateUserId).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        val cards = Host.open(UserIdentityActivity::class.java, started).get()
        cards.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        Host.idleUntil { cards.isFinishing }
        // Submitting without picking must return the two stored images, front then back, joined by
        // a comma, with {base} resolved to MusicServer.root.
        assertEquals(MusicServer.root + "files/front.png," + MusicServer.root + "files/back.png", shadowOf(cards).resultIntent?.getStringExtra("img"))
    }

    /** A first authentication, no ID card picked yet: submitting the card screen asks for the photos and stays open. */
    @Test
    fun theCardScreenAsksForThePhotosWhenNoneIsPicked() {
        Host.signIn("新歌手")
        val screen = Host.open(SingerAuthenticationActivity::class.java).get()
        // Nothing is seeded for this user, so the card screen receives no images.
        Host.idleUntil(2)
        screen.findViewById<View>(R.id.updateUserId).performClick()
        val cards = Host.open(UserIdentityActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent).get()
        cards.findViewById<TitleView>(R.id.titleView).btnRightText.performClick()
        Host.idleUntil(1)
        assertEquals("请选择身份证照片", Host.lastToast())
        // Besides the toast, the card screen must neither finish nor set a result.
        assertTrue(!cards.isFinishing && shadowOf(cards).resultIntent == null)
    }
}
