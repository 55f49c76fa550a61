package com.valravex.music.player

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonArray
import com.norvino.baselib.enumer.Constance
import com.norvino.baselib.utils.SharePreUser
import com.valravex.music.Host
import com.valravex.music.MainActivity
import com.valravex.music.MyApp
import com.valravex.music.R
import com.valravex.music.activity.AllMusicPlayActivity
import com.valravex.music.activity.music.MusicDetailActivity
import com.valravex.music.activity.personal.PersonalizedActivity
import com.valravex.music.activity.singer.SingerDetailActivity
import com.valravex.music.bean.Music
import com.valravex.music.fragment.PlayerFragment
import com.valravex.music.popup.PopupMusicList
import com.valravex.music.popup.PopupMusicTogether
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.MusicServer

/** The player screen's like, "I like" heart and co-singers, and the player dress chosen in PersonalizedActivity. */
@RunWith(AndroidJUnit4::class)
class PlayerScreenActionsTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() = Host.startServer()
    }

    @Before
    fun providers() = Host.startProviders()

    @After
    fun close() {
        Host.closeAll()
        SharePreUser.saveString(Constance.TOKEN.v2, "")
        // Clears the saved token and the app's user, since signIn leaves both set and a later test
        // would otherwise start signed in.
        MyApp.setUserBean(null)
    }

    /** What a list does on a tap: the list becomes the queue, the player screen opens on the song and reads its details. */
    private fun openOn(id: Long, queue: List<Music> = PlayerKit.songs()): MusicDetailActivity {
        // Resets the queue before opening, so the position extra indexes this queue; an id missing
        // from it gives -1.
        PlayQueueLoader.resetQueue(queue)
        val extras = Bundle().apply { putString("id", id.toString()); putInt("position", queue.indexOfFirst { it.id == id }) }
        val screen = Host.open(MusicDetailActivity::class.java, Intent().putExtras(extras)).get()
        // Waits for both the id and a non-null sheet: the queue's Music objects carry no sheet, so
        // a set sheet shows the details request came back.
        Host.idleUntil { screen.musicData?.id == id && screen.musicData?.sheet != null }  // the details (the queue's songs have none)
        return screen
    }

    private fun text(screen: MusicDetailActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * single fails if the id is missing from the server's songs or appears twice.
     */
    private fun song(id: String) = MusicServer.list("songs").single { it["id"].asString == id }

    @Test
    fun theLikeIsKeptForTheUserCountedAndReadBackThenTakenBack() {
        PlayerKit.bindPlayer()
        val user = PlayerKit.signIn(vip = false)
        // A song with no likeCount counts as 0.
        val before = song("1402")["likeCount"]?.asInt ?: 0
        fun liked() = MusicServer.list("musicLikes").any { it["userId"].asString == user && it["musicId"].asString == "1402" }
        val screen = openOn(1402)
        assertEquals("$before", text(screen, R.id.tvlikeNum))
        screen.findViewById<View>(R.id.rllike).performClick()
        Host.idleUntil { liked() }
        assertTrue(liked())
        assertEquals(before + 1, song("1402")["likeCount"].asInt)

        // Opening again reads the details afresh, so both the count and isLiked here come from the
        // server.
        val again = openOn(1402)  // the details read back: liked by this user, counted
        Host.idleUntil { text(again, R.id.tvlikeNum) == "${before + 1}" }
        assertEquals("${before + 1}", text(again, R.id.tvlikeNum))
        assertEquals(1, again.musicData?.isLiked)
        // A second tap on the same song removes this user's like row and brings the count back to
        // its value before.
        again.findViewById<View>(R.id.rllike).performClick()  // a second like takes it back
        Host.idleUntil { !liked() }
        assertTrue(!liked())
        assertEquals(before, song("1402")["likeCount"].asInt)
    }

    @Test
    fun theHeartPutsThePlayingSongInTheILikeSheetAndTakesItOut() {
        PlayerKit.bindPlayer()
        val user = PlayerKit.signIn(vip = false)
        // The song counts as hearted when one of this user's sheets has like 1 and lists 1402 in
        // musicIds.
        fun inMySheet() = MusicServer.list("userSheets").any { s ->
            s["userId"].asString == user && s["like"].asInt == 1 && s["musicIds"].asJsonArray.any { it.asString == "1402" }
        }
        val screen = openOn(1402)
        val before = text(screen, R.id.tvCollectNum).toInt()
        // sheet is 0 while the song is outside the sheet and 1 once the heart has put it in.
        assertEquals(0, screen.musicData?.sheet)
        screen.findViewById<View>(R.id.rlCollect).performClick()
        Host.idleUntil { inMySheet() && text(screen, R.id.tvCollectNum) == "${before + 1}" }
        assertTrue(inMySheet())
        assertEquals("${before + 1}", text(screen, R.id.tvCollectNum))
        assertEquals(1, screen.musicData?.sheet)

        screen.findViewById<View>(R.id.rlCollect).performClick()  // tapped again: out of the sheet
        Host.idleUntil { !inMySheet() && text(screen, R.id.tvCollectNum) == "$before" }
        assertTrue(!inMySheet())
        assertEquals("$before", text(screen, R.id.tvCollectNum))
        // Reopens the screen so the count is the server's, not just the screen's own update.
        assertEquals(before, openOn(1402).let { text(it, R.id.tvCollectNum).toInt() })  // as the server counts it
    }

    @Test
    fun theCoSingersOfASongAreListedAndOpenTheirPage() {
        PlayerKit.bindPlayer()
        // The server's arrays are edited in place, so everything added here must be removed in the
        // finally block or later tests would see it.
        val singers = MusicServer.db.getAsJsonArray("singers")
        val songs = MusicServer.db.getAsJsonArray("songs")
        val a = MusicServer.obj("id" to "880001", "userId" to "990001", "name" to "合唱甲", "headImg" to "{base}files/t1.png", "letter" to "H")
        val b = MusicServer.obj("id" to "880002", "userId" to "990002", "name" to "合唱乙", "headImg" to "{base}files/t2.png", "letter" to "H")
        // Copies song 1401 and replaces only id, name and togetherSingers, so the duet keeps
        // 1401's other fields.
        val duet = song("1401").deepCopy().apply {
            addProperty("id", 1499); addProperty("name", "对唱"); add("togetherSingers", JsonArray().apply { add("880001"); add("880002") })
        }
        singers.add(a); singers.add(b); songs.add(duet)
        try {
            // The queue holds only the duet, so the screen opens on 1499 at position 0.
            val queue = listOf(Music().apply { id = 1499; name = "对唱"; singerName = "央金"; music = "song1401.mp3"; priceType = 0 })
            val screen = openOn(1499, queue)
            val together = screen.findViewById<TextView>(R.id.tvtogether)
            Host.idleUntil { together.visibility == View.VISIBLE }
            // The label is tips_together, then " : ", then the names joined by "/" in
            // togetherSingers order.
            assertEquals(screen.getString(R.string.tips_together) + " : 合唱甲/合唱乙", together.text.toString())
            together.performClick()
            // Reads the popup from the screen's field named PopupMusicTogether.
            val popup = PlayerKit.field<PopupMusicTogether>(screen, "PopupMusicTogether")
            assertTrue(popup.isShowing)
            val rows = popup.contentView.findViewById<RecyclerView>(R.id.rlv)
            Host.idleUntil { rows.adapter?.itemCount == 2 }
            // Rows are read in order, and each shows only its singer's name.
            assertEquals(listOf("合唱甲", "合唱乙"), (0..1).flatMap { Host.allTexts(PlayerKit.item(rows, it)) })
            PlayerKit.item(rows, 1).findViewById<View>(R.id.clContent).performClick()
            val page = Host.follow(screen, SingerDetailActivity::class.java)
            // The second row opens the singer page with that singer's id and user id as extras.
            assertEquals("880002", page.get().intent.getStringExtra("id"))
            assertEquals("990002", page.get().intent.getStringExtra("userid"))
            Host.idleUntil { "合唱乙" in Host.texts(page.get().window.decorView) }
            assertTrue(Host.texts(page.get().window.decorView).toString(), "合唱乙" in Host.texts(page.get().window.decorView))
        } finally {
            singers.remove(a); singers.remove(b); songs.remove(duet)
        }
    }

    @Test
    fun aVipPlayerDressIsWornByAVipOnlyAndMarkedInTheList() {
        val id = PlayerKit.signIn(vip = false)
        // Holds the server's own user row, so edits to it below are seen by the app's next
        // requests.
        val user = MusicServer.list("users").single { it["id"].asString == id }
        fun playerTab(): PlayerFragment {
            val screen = Host.open(PersonalizedActivity::class.java, Intent().putExtra("code", 3)).get()
            val player = screen.supportFragmentManager.fragments.filterIsInstance<PlayerFragment>().single()
            Host.idleUntil { player.imageList.size == 3 }  // "no dress", then the server's two player dresses
            return player
        }
        fun row(player: PlayerFragment, name: String) =
            PlayerKit.item(player.requireView().findViewById(R.id.rvContent), player.imageList.indexOfFirst { it.name == name })

        row(playerTab(), "雪山播放器").findViewById<View>(R.id.lilaBfq).performClick()
        // A non-VIP tap only shows this toast; the server's user keeps no playerBackground.
        Host.idleUntil { Host.lastToast() == "该装扮为VIP专享，请先开通VIP" }
        assertEquals("该装扮为VIP专享，请先开通VIP", Host.lastToast())
        assertNull(user["playerBackground"])

        user.addProperty("vip", 1)
        // playerTab opens a fresh screen, so this second tap happens after the user became VIP.
        row(playerTab(), "雪山播放器").findViewById<View>(R.id.lilaBfq).performClick()
        Host.idleUntil { user["playerBackground"] != null }
        // The server stores the path with {base} in it; the app's user is expected to hold it with
        // MusicServer.root in its place.
        assertEquals("{base}files/d41.png", user["playerBackground"].asString)

        Host.open(MainActivity::class.java)  // where the app goes then (AppUtils.jumpToMain): it reads the user again
        Host.idleUntil { MyApp.getUserBean()?.playerBackground == MusicServer.root + "files/d41.png" }
        val player = playerTab()
        // Only the dress the user wears shows imgSelect; the other one's is gone.
        assertEquals(View.VISIBLE, row(player, "雪山播放器").findViewById<View>(R.id.imgSelect).visibility)
        assertEquals(View.GONE, row(player, "经幡播放器").findViewById<View>(R.id.imgSelect).visibility)
    }

    @Test
    fun afterTheSongChangesTheScreenActsOnThePlayingSongAndRandomNextStaysOnThePlayersPick() {
        PlayerKit.bindPlayer()
        val user = PlayerKit.signIn(vip = true)  // 1403 is a VIP song
        val list = Host.open(AllMusicPlayActivity::class.java, Intent().putExtras(Bundle().apply {
            putSerializable("dataList", ArrayList(PlayerKit.songs())); putInt("musicId", 1403)
        })).get()
        Host.idleUntil { shadowOf(list).peekNextStartedActivity() != null }
        val screen = Host.follow(list, MusicDetailActivity::class.java).get()
        // Waits for both 1403 playing and its details loaded before using the screen's buttons.
        Host.idleUntil { PlayerManager.getPlayingMusic()?.id == 1403L && screen.musicData?.sheet != null }

        screen.findViewById<View>(R.id.rlMusicList).performClick()  // the queue popup: 1401 instead
        val rows = PlayerKit.field<PopupMusicList>(screen, "popupMusicList").contentView.findViewById<RecyclerView>(R.id.recyclerView)
        // Row 0 of the queue popup is 1401, the first song in the list.
        PlayerKit.item(rows, 0).findViewById<View>(R.id.linMusicContent).performClick()
        Host.idleUntil { screen.musicData?.id == 1401L && screen.musicData?.sheet != null }
        // "7" and "5" are the tvRecomNum and tvlikeNum values expected for 1401, which shows the
        // screen loaded details for the new song.
        assertEquals(listOf("7", "5"), listOf(text(screen, R.id.tvRecomNum), text(screen, R.id.tvlikeNum)))  // its details
        screen.findViewById<View>(R.id.rllike).performClick()
        screen.findViewById<View>(R.id.rlCollect).performClick()
        fun liked(id: String) = MusicServer.list("musicLikes").any { it["userId"].asString == user && it["musicId"].asString == id }
        fun hearted(id: String) = MusicServer.list("userSheets").any { s -> s["userId"].asString == user && s["musicIds"].asJsonArray.any { it.asString == id } }
        Host.idleUntil { liked("1401") && hearted("1401") }
        // The like and the heart landed on 1401, the playing song, and not on 1403, the song the
        // screen opened on.
        assertEquals(listOf(true, true, false, false), listOf(liked("1401"), hearted("1401"), liked("1403"), hearted("1403")))
        assertEquals(1401L, PlayerManager.getPlayingMusic()?.id)

        // Cycles the mode button by taps until the queue manager reports random mode.
        while (PlayQueueManager.getPlayModeId() != PlayQueueManager.PLAY_MODE_RANDOM) screen.findViewById<View>(R.id.rlMode).performClick()
        // Finds the song after the playing one in list order, or null if the playing one is last;
        // a missing playing song gives -1 + 1, the first song.
        fun following() = PlayerManager.getPlayList().getOrNull(PlayerManager.getPlayList().indexOfFirst { it.id == PlayerManager.getPlayingMusic()?.id } + 1)
        do {  // next until the player's pick is not the song after the playing one in the list
            // nextMusic is the song the player has already chosen to play after the tap.
            val pick = PlayerManager.nextMusic!!
            // The loop ends once the pick differs from the list's following song, which shows
            // random order. When the playing song is last, following is null and the loop goes on.
            val random = pick.id != following()?.id && following() != null
            screen.findViewById<View>(R.id.rlNext).performClick()
            Host.idleUntil { screen.musicData?.id == pick.id && screen.musicData?.sheet != null }
            Host.idleUntil(2)
            // The player and the screen's title must both match the player's pick, so the screen
            // does not choose a different next song itself.
            assertEquals(listOf(pick.id, pick.name), listOf(PlayerManager.getPlayingMusic()?.id, text(screen, R.id.tvTitle)))
        } while (!random)
    }
}
