package com.valravex.music.player

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.music.LocalMusicActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.db.DBDownUtils
import com.valravex.music.popup.PopupMusicDetail
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Downloading a song from the player screen's "more" popup, and the local music screen that lists, plays and deletes it. */
@RunWith(AndroidJUnit4::class)
class DownloadTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() {
        Host.startProviders()
        DBDownUtils.queryAll().forEach { DBDownUtils.remove(it) }  // local music holds only what these tests download
    }

    @After
    fun close() {
        Host.closeAll()
        SharePreUser.saveString(Constance.TOKEN.v2, "")
        MyApp.setUserBean(null)
    }

    /** Signed in, the app's start fetches the user (MainActivity), then the player screen opens on [id] from a list. */
    private fun playerScreenAs(vip: Boolean, id: Long): MusicDetailActivity {
        val user = PlayerKit.signIn(vip)
        Host.open(MainActivity::class.java)
        // Waits until the app holds this user, so the download's VIP check reads the user just
        // signed in.
        Host.idleUntil { MyApp.getUserBean()?.id == user }
        PlayQueueLoader.resetQueue(PlayerKit.songs())
        // The index comes from the same list the queue was reset to, so position and id name the
        // same song.
        val position = PlayerKit.songs().indexOfFirst { it.id == id }
        val screen = Host.open(MusicDetailActivity::class.java, Intent().putExtras(Bundle().apply { putString("id", id.toString()); putInt("position", position) })).get()
        // Both the player and the screen must be on the song before the popup is used.
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == id && screen.musicData?.id == id }
        return screen
    }

    /** "More" on the player screen, then "download" (the second item of the popup). */
    private fun download(screen: MusicDetailActivity) {
        screen.findViewById<View>(R.id.rlMoreFun).performClick()
        val more = PlayerKit.field<PopupMusicDetail>(screen, "popupMusicDetail")
        assertTrue(more.isShowing)
        // Item 1, the second entry, is download.
        PlayerKit.item(more.contentView.findViewById<RecyclerView>(R.id.recyclerView), 1).findViewById<View>(R.id.linShare).performClick()
    }

    @Test
    fun aVipUserDownloadsASongOnWifiThenLocalMusicListsPlaysAndDeletesIt() {
        PlayerKit.bindPlayer()
        PlayerKit.network(wifi = true)
        val screen = playerScreenAs(vip = true, id = 1402)
        download(screen)
        Host.idleUntil { DBDownUtils.query(1402) != null }
        val saved = DBDownUtils.query(1402)!!
        val file = File(saved.musicLocalUrl!!)
        // More than 1000 bytes means the song's body was written, not an empty file.
        assertTrue(file.path, file.exists() && file.length() > 1000)  // the song's bytes from the stand-in
        Host.idleUntil { Host.lastToast() == "下载成功" }
        assertEquals("下载成功", Host.lastToast())

        // local music: the downloaded song is listed; a tap plays it from the player screen
        PlayerKit.media(file.path)
        val local = Host.open(LocalMusicActivity::class.java).get()
        Host.idleUntil { "牧场晨曲" in Host.texts(local.window.decorView) }
        assertTrue(Host.texts(local.window.decorView).toString(), "牧场晨曲" in Host.texts(local.window.decorView))
        val list = local.findViewById<RecyclerView>(R.id.rvMusic)
        PlayerKit.item(list, 0).findViewById<View>(R.id.linMusicContent).performClick()
        Host.follow(local, MusicDetailActivity::class.java)
        // Playing from local music replaces the play list with that one song.
        Host.idleUntil { PlayerManager.getPlayList().map { it.id } == listOf(1402L) && PlayerManager.isPlaying() }
        assertEquals(1402L, PlayerManager.getPlayingMusic()?.id)

        // edit, tick the song, delete, confirm: gone from the list, the store and the disk
        local.findViewById<View>(R.id.btnRightImg).performClick()
        // In edit mode a tap on the row ticks it instead of playing.
        PlayerKit.item(list, 0).findViewById<View>(R.id.linMusicContent).performClick()
        local.findViewById<View>(R.id.rlDel).performClick()
        // The cast fails if no confirm dialog was shown.
        val confirm = ShadowDialog.getLatestDialog() as Dialog
        confirm.findViewById<View>(R.id.tv_sure).performClick()
        Host.idleUntil { DBDownUtils.query(1402) == null && "牧场晨曲" !in Host.texts(local.window.decorView) }
        assertNull(DBDownUtils.query(1402))
        assertFalse(file.exists())
        assertFalse(Host.texts(local.window.decorView).contains("牧场晨曲"))
    }

    @Test
    fun downloadsNeedVipAndWifiWhenTheSettingAsksForIt() {
        PlayerKit.bindPlayer()
        PlayerKit.network(wifi = true)
        val plain = playerScreenAs(vip = false, id = 1401)
        download(plain)
        // A fixed wait: a refusal only shows a toast, so no state change can be waited for.
        Host.idleUntil(2)
        assertEquals(plain.getString(R.string.alert_not_vip_down), Host.lastToast())
        assertNull(DBDownUtils.query(1401))
        // Closes the first screen before the second run; 1401 can be reused because the refusal
        // stored nothing.
        Host.closeAll()

        PlayerKit.network(wifi = false)  // mobile data, with "download on Wi-Fi only" on (the default)
        val vip = playerScreenAs(vip = true, id = 1401)
        download(vip)
        Host.idleUntil(2)
        assertEquals(vip.getString(R.string.alert_wifi_down), Host.lastToast())
        assertNull(DBDownUtils.query(1401))
    }
}
