/*
 * Drives the search flow through real screens against MusicServer. The singer list's search button
 * opens SearchActivity, and a word sent from there opens SearchDataActivity, whose pager holds an
 * all-results fragment, a song fragment and a singer fragment. The words searched are kept by
 * DBHistoryUtils and read back when the search screen resumes. Replies arrive asynchronously, so
 * every check of shown text is polled with Host.idleUntil before it is asserted. The server is
 * started once per class, and the providers are started fresh and closed around each test.
 */
package com.valravex.music.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.viewpager.widget.ViewPager
import com.valravex.music.Host
import com.valravex.music.R
import com.valravex.music.activity.SearchActivity
import com.valravex.music.activity.SearchDataActivity
import com.valravex.music.activity.singer.SingerListActivity
import com.valravex.music.fragment.personal.SearchAllFragment
import com.valravex.music.fragment.search.SearchMusicFragment
import com.valravex.music.fragment.search.SearchSingerFragment
import com.valravex.music.db.DBHistoryUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.MusicServer

/** Search: the search screen (hot searches, history, a typed word) and the results by category, against the stand-in. */
@RunWith(AndroidJUnit4::class)
class SearchTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() = Host.closeAll()

    /** The search screen as the singer list opens it (its search button). */
    private fun openSearch(): SearchActivity {
        // The search screen is reached through the singer list's button, as a user reaches it,
        // rather than being opened on its own.
        val singers = Host.open(SingerListActivity::class.java).get()
        singers.findViewById<View>(R.id.btnRightImg).performClick()
        return Host.follow(singers, SearchActivity::class.java).get()
    }

    /**
     * A null view gives an empty list instead of failing, so conditions polled by idleUntil can
     * run before a fragment has a view.
     */
    private fun shown(view: View?) = view?.let { Host.texts(it) }.orEmpty()

    @Test
    fun aTypedWordFindsSongsSingersAndAlbumsAndIsKeptInTheHistory() {
        // The history is emptied so that the history assertion at the end sees exactly the two
        // words searched in this test.
        DBHistoryUtils.removeAll()
        // The activity controllers are kept here rather than going through openSearch, because the
        // search screen's controller is paused and resumed later to make it reload its history.
        val ctrl = Host.open(SingerListActivity::class.java)
        ctrl.get().findViewById<View>(R.id.btnRightImg).performClick()
        val searchCtrl = Host.follow(ctrl.get(), SearchActivity::class.java)
        val search = searchCtrl.get()
        val hot = search.findViewById<View>(R.id.warpLayoutHot)
        // Hot searches load asynchronously. The check requires at least one to show, and every
        // shown word must be the name of a song in the server's songs list.
        Host.idleUntil { shown(hot).isNotEmpty() }
        val songNames = MusicServer.list("songs").map { it["name"].asString }
        assertTrue(shown(hot).toString(), shown(hot).isNotEmpty() && songNames.containsAll(shown(hot)))

        search.findViewById<EditText>(R.id.editSearch).setText("扎西")
        // Once text is typed, the same view that cancels becomes the send button, which the label
        // check confirms.
        val go = search.findViewById<TextView>(R.id.tvCancel)
        assertEquals("搜索", go.text.toString())
        go.performClick()
        val data = Host.follow(search, SearchDataActivity::class.java).get()

        // opened on the singers (the singer list's search), then the songs, then all
        val singers = data.supportFragmentManager.fragments.filterIsInstance<SearchSingerFragment>().single()
        // The results screen opens on the singer page first. Each matching singer row shows a text
        // starting with the fan-count prefix, and the other singer name must not match.
        Host.idleUntil { "扎西" in shown(singers.view) }
        assertTrue(shown(singers.view).toString(), shown(singers.view).any { it.startsWith("粉丝：") })
        assertFalse(shown(singers.view).contains("卓玛"))
        // Setting the pager's current item brings up the other pages' fragments. Each fragment is
        // found by type with single(), so exactly one of each kind must be attached.
        val pager = data.findViewById<ViewPager>(R.id.vPager)
        pager.currentItem = 1
        val songs = data.supportFragmentManager.fragments.filterIsInstance<SearchMusicFragment>().single()
        Host.idleUntil { "远方的牧歌" in shown(songs.view) }
        assertTrue(shown(songs.view).containsAll(listOf("远方的牧歌", "转山转水", "酥油茶")))
        assertFalse(shown(songs.view).contains("格桑花开"))
        // Page 0 holds the all-results fragment, which must show both a singer-side and a
        // song-side result for the word.
        pager.currentItem = 0
        val all = data.supportFragmentManager.fragments.filterIsInstance<SearchAllFragment>().single()
        Host.idleUntil { "高原的风" in shown(all.view) && "远方的牧歌" in shown(all.view) }
        assertFalse(shown(all.view).contains("雪域之光"))

        // a new word on the results screen: every category searches again
        data.findViewById<EditText>(R.id.editSearch).setText("卓玛")
        // Searching from the results screen must refresh all three fragments. The condition only
        // passes once each of them shows a result of the new word.
        data.findViewById<View>(R.id.tvSearch).performClick()
        Host.idleUntil { "雪域之光" in shown(all.view) && "格桑花开" in shown(songs.view) && "卓玛" in shown(singers.view) }
        // The old word's results must be gone from both the song list and the all-results list,
        // not merely joined by the new ones.
        assertFalse(shown(songs.view).contains("远方的牧歌"))
        assertFalse(shown(all.view).contains("高原的风"))

        // both words are in the history when the search screen shows again; a history word searches again
        searchCtrl.pause().resume()
        // Pausing and resuming the search screen makes it show the stored history again. The order
        // is newest first, so the second word comes before the first.
        val history = search.findViewById<View>(R.id.warpLayout)
        assertEquals(listOf("卓玛", "扎西"), shown(history))
        ((history as android.view.ViewGroup).getChildAt(1)).performClick()
        // Tapping child 1, the older word, starts the results screen again, with the word as
        // "name" and 2 as "index".
        val again = shadowOf(search).nextStartedActivity
        assertEquals("扎西", again.extras?.getString("name"))
        assertEquals(2, again.extras?.getInt("index"))
    }

    @Test
    fun anEmptyWordIsRefusedAndAWordNothingHoldsFindsNothing() {
        // The word is only spaces, yet it is refused just like an empty word. The hint toast shows
        // and no activity is started.
        val search = openSearch()
        val edit = search.findViewById<EditText>(R.id.editSearch)
        edit.setText("  ")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(search.getString(R.string.hint_search), Host.lastToast())
        assertNull(shadowOf(search).peekNextStartedActivity())

        // A word that nothing holds still opens the results screen. There is nothing to wait for,
        // so the test waits a fixed time and then checks that no singer row or fan count appears.
        edit.setText("无此歌曲")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val data = Host.follow(search, SearchDataActivity::class.java).get()
        val singers = data.supportFragmentManager.fragments.filterIsInstance<SearchSingerFragment>().single()
        Host.idleUntil(3)
        assertTrue(shown(singers.view).toString(), shown(singers.view).none { it.startsWith("粉丝") || it == "扎西" || it == "卓玛" })

        // The toast record is reset so that lastToast can only come from the refusal that follows.
        ShadowToast.reset()
        data.findViewById<EditText>(R.id.editSearch).setText("")
        // The results screen refuses an empty word with the same hint as the search screen.
        data.findViewById<View>(R.id.tvSearch).performClick()
        assertEquals(data.getString(R.string.hint_search), Host.lastToast())
    }
}
