/*
 * Tests the private letter screens against MusicServer's letters list. A seeded unread letter must
 * appear in the conversation list, and opening it must mark it read. A text reply and an
 * expression must each be stored as a letter from me to the friend, while an empty reply must
 * store nothing. signedIn runs first in each test, and letters(a, b) reads back what was stored in
 * one direction.
 */
package com.valravex.music.social

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.personal.PrivateLetterActivity
import com.valravex.music.activity.personal.PrivateLetterSendActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import server.MusicServer

/** Private letters: the conversations, a conversation read and answered with text and an expression. */
@RunWith(AndroidJUnit4::class)
class LettersTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** Signed in, with the user info the main screen fetches (the screens tell my letters from theirs by it). */
    private fun signedIn(name: String): String {
        val me = Host.signIn(name, Social.newUser(name))["id"].asString
        Host.open(MainActivity::class.java)
        // Opening MainActivity alone is not enough: the letter screens are opened only after
        // MyApp.userBean carries the signed-in id.
        Host.idleUntil { MyApp.userBean?.id == me }
        return me
    }

    /**
     * Returns letters from a to b only: userId is the sender and userIdObj the receiver, so
     * letters(friend, me) and letters(me, friend) hold different records.
     */
    private fun letters(a: String, b: String) = MusicServer.list("letters").filter { it["userId"].asString == a && it["userIdObj"].asString == b }

    @Test
    fun aConversationIsReadAndAnsweredWithTextAndAnExpression() {
        val me = signedIn("收信的人")
        val friend = Social.newUser("笔友")["id"].asString
        // Seeds one unread letter (readMsg 0) from the friend to me, with an id built from the
        // friend's id.
        MusicServer.db.getAsJsonArray("letters").add(MusicServer.obj("id" to "l-$friend", "userId" to friend, "userIdObj" to me,
            "content" to "好久不见", "createTime" to "2026-03-01 10:00:00", "readMsg" to 0))

        val talks = Host.open(PrivateLetterActivity::class.java).get()
        val list = talks.findViewById<RecyclerView>(R.id.rvList)
        Host.idleUntil { "笔友" in Host.texts(list) }
        val talk = Social.row(list, "笔友")
        assertTrue(Host.texts(talk).toString(), "好久不见" in Host.texts(talk))
        // vAlert is the unread marker on the conversation row.
        assertEquals(View.VISIBLE, talk.findViewById<View>(R.id.vAlert).visibility)  // unread
        talk.findViewById<View>(R.id.clContent).performClick()

        val chat = Host.follow(talks, PrivateLetterSendActivity::class.java).get()
        val lines = chat.findViewById<RecyclerView>(R.id.rvList)
        Host.idleUntil { "好久不见" in Host.texts(lines) }
        // Opening the conversation must have marked the friend's letter read on the server.
        assertEquals(1, letters(friend, me).single()["readMsg"].asInt)
        chat.findViewById<EditText>(R.id.editComment).setText("见字如面")
        chat.findViewById<View>(R.id.tvSend).performClick()
        Host.idleUntil { "见字如面" in Host.texts(lines) }
        assertTrue(Host.texts(lines).toString(), Host.texts(lines).containsAll(listOf("好久不见", "见字如面")))
        // The reply is stored exactly once, as a letter from me to the friend; single fails on
        // none or several.
        assertEquals("见字如面", letters(me, friend).single()["content"].asString)

        chat.findViewById<View>(R.id.imgexpression).performClick()
        val faces = chat.findViewById<RecyclerView>(R.id.rlv_expression)
        // The click needs a bound first row, not just a non-empty adapter, so both are awaited.
        Host.idleUntil { (faces.adapter?.itemCount ?: 0) > 0 && faces.findViewHolderForAdapterPosition(0) != null }
        faces.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.linContent).performClick()
        Host.idleUntil { letters(me, friend).size == 2 }
        // With two letters from me, the last one is the expression; its image is the first meme's
        // imageUrl with {base} resolved to the server root.
        assertEquals(MusicServer.list("memes").first()["imageUrl"].asString.replace("{base}", MusicServer.root),
            letters(me, friend).last()["image"].asString)
    }

    @Test
    fun anEmptyLetterIsNotSent() {
        val me = signedIn("不说话的人")
        val friend = Social.newUser("等信的人")["id"].asString
        // Opens the send screen directly with the friend's id and nickname extras, without going
        // through the conversation list.
        val chat = Host.open(PrivateLetterSendActivity::class.java,
            android.content.Intent(androidx.test.core.app.ApplicationProvider.getApplicationContext(), PrivateLetterSendActivity::class.java)
                .putExtra("id", friend).putExtra("nickname", "等信的人")).get()
        chat.findViewById<View>(R.id.tvSend).performClick()
        // The toast is checked right after the click; the idle that follows gives any send a
        // chance to reach the store before the check that nothing was stored.
        assertTrue(Social.toastShown("请输入评论内容"))
        Host.idleUntil(1)
        assertTrue(letters(me, friend).isEmpty())
    }
}
