package com.valravex.music

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valravex.music.activity.WelcomeActivity
import java.io.File
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (`./run [tab]`), not a test: the server stand-in, then the app from its launcher
 * (MyApp, FirstActivity's privacy terms, WelcomeActivity, MainActivity), the given bottom tab (1-5); prints the screen's
 * texts and saves a screenshot.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
class StartApp {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Test
    fun start() {
        Host.startProviders()
        val first = Host.launch().get()  // FirstActivity: the privacy terms, on a fresh start
        val privacy = first.findViewById<WebView>(R.id.webView)
        // Waits up to 8 s for the terms' HTML to reach the WebView.
        Host.idleUntil(8) { shadowOf(privacy).lastLoadDataWithBaseURL != null }
        println(Host.texts(first.window.decorView).joinToString("\n"))
        // Removes style blocks with their content, then tags; (?s) lets a style block span lines.
        // For example, "<p>a</p>" gives "a".
        println(shadowOf(privacy).lastLoadDataWithBaseURL?.data.orEmpty().replace(Regex("(?s)<style.*?</style>|<[^>]+>"), "").trim())
        first.findViewById<CheckBox>(R.id.cbStatus).isChecked = true  // the user's part: ticked, then 同意
        first.findViewById<View>(R.id.btnOk).performClick()
        println("-- privacy terms agreed (${first.javaClass.simpleName}) --")
        val welcome = Host.follow(first, WelcomeActivity::class.java).get()
        Host.idleUntil(8) { shadowOf(welcome).peekNextStartedActivity() != null }
        val main = Host.follow(welcome, MainActivity::class.java).get()
        // 1 to 5; any other number throws at tabs[tab - 1], and text that is not a number throws
        // here.
        val tab = System.getProperty("start.tab", "1").toInt()
        val tabs = listOf(R.id.tabRecommend, R.id.tabPay, R.id.tabDynamic, R.id.tabTibetan, R.id.tabMusic)
        main.findViewById<View>(tabs[tab - 1]).performClick()
        Host.idleUntil(5)
        val screen = main.window.decorView
        println(Host.texts(screen).joinToString("\n"))
        // Needs a laid-out decor: a width or height of zero makes createBitmap throw.
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        // Relative to the working directory; the stream does not create target/, so it must exist.
        val file = File("target/screen-tab$tab.png")
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
