package com.valravex.music.catalog

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonObject
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import server.MusicServer

/** What the catalog tests share: a signed-in user, finding and clicking what a user sees. */
object Catalog {
    fun signOut() = SharePreUser.saveString(Constance.TOKEN.v2, "")

    /**
     * first() throws NoSuchElementException when no item in the list has this id.
     */
    fun item(name: String, id: String): JsonObject = MusicServer.list(name).first { it["id"].asString == id }

    /** The ids the user collected of a type (0 MV, 1 album, 2 radio, 3 program). */
    fun collected(user: JsonObject, type: String) = MusicServer.db.getAsJsonArray("collects").map { it.asJsonObject }
        .filter { it["userId"].asString == user["id"].asString && it["type"].asString == type }.map { it["fkId"].asString }

    /**
     * This is a substring match: shows(root, "格桑花开") is also true when only "格桑花开 MV" is on
     * screen.
     */
    fun shows(root: View, text: String) = Host.texts(root).any { text in it }

    /** Waits until the screen shows [text]. */
    fun waitFor(root: View, text: String, seconds: Long = 10): Boolean {
        // The result comes from a fresh check after the wait, so a timeout returns false and the
        // caller's assertTrue fails.
        Host.idleUntil(seconds) { shows(root, text) }
        return shows(root, text)
    }

    /**
     * Unlike shows, this needs an exact text match. Hidden views and everything under them are
     * skipped, and the first match in depth-first order wins.
     */
    private fun find(root: View, text: String): TextView? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    /** Taps the shown text: the view that takes the click is it or the nearest parent that listens. */
    fun click(root: View, text: String) {
        var view: View? = find(root, text) ?: error("no \"$text\" on screen: ${Host.texts(root)}")
        // A row's label usually has no listener of its own, so the click goes to the closest
        // ancestor that has one.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        checkNotNull(view) { "\"$text\" takes no click" }.performClick()
        // One second of idling lets the click's work run before the caller continues.
        Host.idleUntil(1)
    }
}
