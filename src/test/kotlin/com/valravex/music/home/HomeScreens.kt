package com.valravex.music.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valravex.music.Host
import org.robolectric.shadows.ShadowDialog

/** What this area's tests do on screens: sign in a fresh user, read a screen, tap an item, wait out the loading dialog. */
object HomeScreens {
    /** Taps the list item (or button) that shows [text], as a user would. */
    fun tap(root: View, text: String) {
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text && v.isShown -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View? = find(root) ?: error("no \"$text\" on screen: ${Host.texts(root)}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    fun shown(activity: Activity) = Host.texts(activity.window.decorView)

    /** The app's loading dialog (shown while a request it waits on runs) is up. */
    fun loading() = ShadowDialog.getLatestDialog()?.isShowing == true
}
