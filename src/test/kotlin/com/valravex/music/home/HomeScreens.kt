package com.valravex.music.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valravex.music.Host
import com.valravex.music.MainActivity
import org.robolectric.shadows.ShadowDialog

/** What this area's tests do on screens: open home, read a screen, tap an item, wait out the loading dialog. */
object HomeScreens {
    /** Taps the list item (or button) that shows [text], as a user would. */
    fun tap(root: View, text: String) {
        fun find(v: View): View? = when {
            // Only a shown view whose whole text equals the target matches, so a hidden copy of
            // the same text is passed over.
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View? = find(root) ?: error("no \"$text\" on screen: ${Host.texts(root)}")
        // Climbs from the matched text to the nearest ancestor with a click listener, since a row
        // usually listens on its container rather than on its text view.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /** The main screen, once home's lists have arrived. */
    fun home(): MainActivity {
        val main = Host.open(MainActivity::class.java).get()
        // A sheet name on screen means home's requests have come back.
        Host.idleUntil { "通勤路上" in shown(main) }
        return main
    }

    fun shown(activity: Activity) = Host.texts(activity.window.decorView)

    /** The app's loading dialog (shown while a request it waits on runs) is up. */
    fun loading() = ShadowDialog.getLatestDialog()?.isShowing == true
}
