package com.valravex.music.player

import android.view.View
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUtils
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.R
import com.valravex.music.custom.FloatWindowManager
import com.valravex.music.service.FloatViewService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import razerdp.basepopup.BasePopupInitializer

/** The floating player window MainActivity starts (FloatViewService, FloatWindowManager, FloatLayout). */
@RunWith(AndroidJUnit4::class)
class FloatWindowTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() {
        Host.startProviders()
        // BasePopup's own provider, which the merged manifest of a build starts in each new process
        val sdk = Class.forName("razerdp.basepopup.BasePopupSDK").getDeclaredField("mApplicationContext")
        sdk.isAccessible = true
        sdk.set(null, null)
        Robolectric.buildContentProvider(BasePopupInitializer::class.java).create()
    }

    @After
    fun close() {
        Host.closeAll()
        // FLOAT_MODE true means the floating window is off; this and no overlay permission are put
        // back for the next test.
        SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, true)
        ShadowSettings.setCanDrawOverlays(false)
    }

    @Test
    fun theFloatingWindowShowsThePlayingSongWhenAllowedAndSwitchedOn() {
        PlayerKit.bindPlayer()
        PlayQueueLoader.resetQueue(PlayerKit.songs())
        PlayerManager.play(0)
        Host.idleUntil { PlayerManager.isPlaying() }
        ShadowSettings.setCanDrawOverlays(true)  // the user allowed drawing over other apps
        SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, false)  // and switched the floating window on (the player screen's switch)

        val main = Host.open(MainActivity::class.java).get()
        // Every service start MainActivity asked for is drained. The last FloatViewService one is
        // used, and the whole list is the message if there is none.
        val started = generateSequence { shadowOf(main).nextStartedService }.toList()
        val start = started.lastOrNull { it.component?.className == FloatViewService::class.java.name }
        assertNotNull(started.toString(), start)
        // Robolectric runs no started service by itself, so the service is built from that intent
        // and its start command is run here.
        Robolectric.buildService(FloatViewService::class.java, start).create().startCommand(0, 1)
        assertTrue(FloatWindowManager.isOpen)
        // mFloatLayout is static, so it is read through the class.
        val floating = PlayerKit.field<View>(FloatWindowManager::class.java, "mFloatLayout")
        assertTrue(floating.isAttachedToWindow)
        assertEquals("雪山下的歌", floating.findViewById<TextView>(R.id.tvSinger).text.toString())
        floating.findViewById<View>(R.id.imgPlayPause).performClick()
        Host.idleUntil { !PlayerManager.isPlaying() }
        assertFalse(PlayerManager.isPlaying())

        SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, true)  // switched off: hidden
        // With the switch off, show() takes the window down.
        FloatWindowManager.show()
        assertFalse(floating.isAttachedToWindow)
    }

    /** The floating window's service stopped (the window taken down): a screen resuming afterwards hides it without a crash. */
    @Test
    fun aScreenResumesWithoutACrashAfterTheFloatingWindowServiceStopped() {
        ShadowSettings.setCanDrawOverlays(true)
        SharePreUtils.saveBool(Constance.FLOAT_MODE.v1, false)
        // The service alone puts the window up, with no screen and no player.
        val service = Robolectric.buildService(FloatViewService::class.java).create().startCommand(0, 1)
        val floating = PlayerKit.field<View>(FloatWindowManager::class.java, "mFloatLayout")
        assertTrue(floating.isAttachedToWindow)
        service.destroy()
        assertFalse(floating.isAttachedToWindow)
        FloatWindowManager.hide()  // what every screen but the main one does when it resumes
        assertFalse(floating.isAttachedToWindow)
    }
}
