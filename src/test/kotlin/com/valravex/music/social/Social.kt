package com.valravex.music.social

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.MusicServer
import java.util.UUID

/** What the social tests share: a signed-in fresh user, the server's records, finding a list row. */
object Social {
    /**
     * The id is replaced by "t" and 8 hex characters of a random UUID, e.g. t3f9a1c2b. The user is
     * added straight to the server's users.
     */
    fun newUser(name: String): JsonObject =
        MusicServer.newUser(name).also { it.addProperty("id", "t" + UUID.randomUUID().toString().take(8)); MusicServer.db.getAsJsonArray("users").add(it) }

    /** Whether [text] was shown as a toast (ToastUtils posts it and may draw it in its own window). */
    fun toastShown(text: String): Boolean {
        // Tried three ways: the latest toast's text, text inside shown toast views, and every
        // window root view.
        fun seen(): Boolean {
            val toasts = shadowOf(androidx.test.core.app.ApplicationProvider.getApplicationContext<android.app.Application>()).shownToasts
            if (ShadowToast.getTextOfLatestToast()?.toString() == text || toasts.any { it.view?.let { v -> text in Host.allTexts(v) } == true }) return true
            // mViews is a hidden field of WindowManagerGlobal holding the root view of every added
            // window, so it is read by reflection.
            val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
            @Suppress("UNCHECKED_CAST")
            val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
            return roots.any { text in Host.allTexts(it) }
        }
        // After the wait, one more check, so the answer doesn't depend on how the wait ended.
        Host.idleUntil(3) { seen() }
        return seen()
    }

    fun records(name: String) = MusicServer.list(name)

    /** What the back end answers the signed-in app for [path] (its `data`), as the app's requests get it. */
    fun fetch(path: String): com.google.gson.JsonElement {
        val http = java.net.URL(MusicServer.root + "ddMusic/" + path).openConnection() as java.net.HttpURLConnection
        // Sends the token stored at sign-in, so the server answers as the signed-in user.
        http.setRequestProperty("token", SharePreUser.getString(Constance.TOKEN.v2))
        val body = http.inputStream.use { String(it.readBytes()) }
        // Replies write {base} for the server's own address, which is put back here as the app's
        // requests see it.
        return com.google.gson.JsonParser.parseString(body.replace("{base}", MusicServer.root)).asJsonObject["data"]
    }

    fun follow(who: String, whom: String) =
        MusicServer.db.getAsJsonArray("follows").add(MusicServer.obj("userId" to who, "followId" to whom, "createTime" to "2026-01-01 00:00:00"))

    /** The row of [list] showing [text], scrolled into view. */
    fun row(list: RecyclerView, text: String): View {
        var found: View? = null
        Host.idleUntil {
            // Each position is scrolled to and laid out by hand at no less than 480×800. That way
            // a holder exists even while the list has no size of its own.
            for (pos in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(pos)
                list.measure(View.MeasureSpec.makeMeasureSpec(list.width.coerceAtLeast(480), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.height.coerceAtLeast(800), View.MeasureSpec.EXACTLY))
                list.layout(list.left, list.top, list.right, list.bottom.coerceAtLeast(list.top + 800))
                val v = list.findViewHolderForAdapterPosition(pos)?.itemView
                if (v != null && text in Host.texts(v)) { found = v; break }
            }
            found != null
        }
        // Throws when the wait ends with no row showing text.
        return found ?: error("no row with $text in $list")
    }
}
