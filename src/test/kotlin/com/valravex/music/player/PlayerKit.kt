package com.valravex.music.player

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.IBinder
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.valravex.music.IMusicService
import com.valravex.music.bean.Music
import com.valravex.music.service.PlayerService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource
import com.valravex.music.Host
import server.MusicServer

/** What the player-area tests share: the bound player service, this area's songs, a signed-in user, the network. */
object PlayerKit {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** The songs of stubs/server/player.json, as a list screen hands them to the player. */
    fun songs(): List<Music> = MusicServer.filter("songs") { it["id"].asLong in 1401L..1403L }.map { s ->
        Music().apply {
            id = s["id"].asLong; name = s["name"].asString; singerName = s["singerName"].asString
            // "{base}" becomes the root of the server this run started, so covers load from it.
            music = s["music"].asString; priceType = s["priceType"].asInt; musicImg = s["musicImg"].asString.replace("{base}", MusicServer.root)
        }
    }

    /** How long each song lasts for the player: long enough that none ends while a slow machine waits on the stand-in. */
    const val SONG_MS = 600_000

    /** Media the player can open: each song of the server; [paths] adds local files (downloads). */
    fun media(vararg paths: String) {
        // The server's address with "ddMusic/" cut off gives the files root.
        val files = MusicServer.start().removeSuffix("ddMusic/") + "files/"
        (songs().map { files + it.music } + paths).forEach {
            // ShadowMediaPlayer opens only sources registered here; each lasts SONG_MS and is
            // prepared with no delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(SONG_MS, 0))
        }
    }

    /** What Android does on bindService: creates the player service and hands its binder to each screen that binds. */
    fun bindPlayer(): PlayerService {
        media()
        // Only created; no start command runs.
        val service = Robolectric.buildService(PlayerService::class.java).create().get()
        val intent = Intent(app, PlayerService::class.java)
        // Every bindService for this intent now gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, PlayerService::class.java), service.onBind(intent))
        PlayerManager.bindToService(app, object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                PlayerManager.mService = IMusicService.Stub.asInterface(binder)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        })
        // The connection callback is posted to the main looper; idling delivers it, so mService is
        // set on return.
        shadowOf(Looper.getMainLooper()).idle()
        return service
    }

    /** A fresh user on the stand-in, signed in as LoginSubscriber leaves it (the token saved); returns the user id. */
    fun signIn(vip: Boolean): String = Host.signIn().also { if (vip) it.addProperty("vip", 1) }["id"].asString

    /** The phone on Wi-Fi or on mobile data. */
    fun network(wifi: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val type = if (wifi) ConnectivityManager.TYPE_WIFI else ConnectivityManager.TYPE_MOBILE
        // An active network of the given type, connected and available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }

    /** The item view at [position] of a list, laid out as on a phone screen if nothing has laid it out yet. */
    fun item(list: RecyclerView, position: Int): View {
        // Lays out only if the holder is missing; a position beyond a 1080 by 1920 screen still
        // has none, and the !! below throws.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A screen's private part (a popup it keeps). */
    fun <T> field(owner: Any, name: String): T {
        // A Class owner reads a static field, anything else its instance field; only fields
        // declared on that class itself are found.
        val type = if (owner is Class<*>) owner else owner.javaClass
        val f = type.getDeclaredField(name)
        f.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        return f.get(if (owner is Class<*>) null else owner) as T
    }

    /**
     * Runs what is due on the main looper without moving its clock.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
