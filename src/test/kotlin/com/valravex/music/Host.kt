package com.valravex.music

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.MusicServer
import java.time.Duration
import java.util.UUID

/** What Android and the back end do around the app here, for the start and the tests. */
object Host {
    /** The server stand-in, and the settings MyApp and OssUtils read its addresses from; before the app is created. */
    fun startServer() {
        val base = MusicServer.start()
        System.setProperty("music.baseUrl", base)
        System.setProperty("music.fileUrl", base)
        // The endpoint is the server root with its trailing slash removed.
        System.setProperty("music.ossEndpoint", MusicServer.root.removeSuffix("/"))
    }

    /** What Android does before the app runs and Robolectric does not: start the manifest's content providers. */
    fun startProviders() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Without GET_PROVIDERS, info.providers is null and nothing starts; GET_META_DATA gives
        // each provider its manifest meta-data.
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA)
        // Null when the manifest declares no providers.
        info.providers?.forEach {
            // create(it) passes the manifest's ProviderInfo, so each provider gets its declared
            // authority.
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /** A user on the stand-in (a fresh one by default), signed in as LoginSubscriber leaves the app: its token saved. */
    fun signIn(name: String = "听众", u: JsonObject = MusicServer.newUser(name).also { MusicServer.db.getAsJsonArray("users").add(it) }): JsonObject {
        // A fresh token for each sign-in, so a token from an earlier test never names this user.
        val token = UUID.randomUUID().toString()
        MusicServer.tokens[token] = u["id"].asString
        SharePreUser.saveString(Constance.TOKEN.v2, token)
        return u
    }

    /** Lets the main looper and the app's background requests run, until [done] or the time is up. */
    fun idleUntil(seconds: Long = 10, done: () -> Boolean = { false }) {
        // A wall-clock deadline: the default 10 s gives 10,000 ms. If done() is already true,
        // nothing is idled.
        val until = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < until && !done()) {
            // Each pass moves the paused looper's clock 100 ms, so the app's delays and
            // count-downs run. With at most about 500 passes in 10 s, the looper can run up to
            // about 50 s ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Real time for the background requests to answer and post back to the main looper.
            Thread.sleep(20)
        }
    }

    /**
     * Kept across tests in this object; closeAll empties it.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Starts a screen as Android would, and keeps it to close after the test. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened.add(it) }

    /** Starts the app as the phone's launcher does: the manifest's MAIN/LAUNCHER screen. */
    fun launch(): ActivityController<out Activity> {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Fails if the manifest has no MAIN/LAUNCHER activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Starts the activity the given one started last, as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): ActivityController<T> {
        // This takes the intent out of the started list, so a second call sees the next one. A
        // null intent fails the check.
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == type.name) { "expected $type, started: $intent" }
        return open(type, intent)
    }

    /** Destroys the screens a test opened, as Android does: they stop listening to the player and the event bus. */
    fun closeAll() {
        opened.forEach { it.close() }
        opened.clear()
    }

    /** What a finished pull down (refresh) or up (load more) hands the list's screen: its listener called. */
    fun pull(layout: SmartRefreshLayout, down: Boolean = true) {
        // Private field names of SmartRefreshLayout. The listener is called directly, so if none
        // was set, the cast of null throws.
        val field = SmartRefreshLayout::class.java.getDeclaredField(if (down) "mRefreshListener" else "mLoadMoreListener").apply { isAccessible = true }
        if (down) (field.get(layout) as com.scwang.smart.refresh.layout.listener.OnRefreshListener).onRefresh(layout)
        else (field.get(layout) as com.scwang.smart.refresh.layout.listener.OnLoadMoreListener).onLoadMore(layout)
    }

    /** The texts a user sees on the screen. */
    fun texts(view: View): List<String> = when {
        // isShown is false if this view or any ancestor is hidden, so hidden subtrees give
        // nothing.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The texts in [view], shown or not (a popup's content, a toast's own view). */
    fun allTexts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { allTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The text of the last toast shown (utilcode's ToastUtils may draw it in a view of its own). */
    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it.isNotEmpty() }
        ?: ShadowToast.getLatestToast()?.view?.let { allTexts(it).joinToString() }
}
