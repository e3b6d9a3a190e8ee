/*
 * Tests MusicActivity opened by the H5 page's to_music call, checking StarrySky's shared player
 * state. Songs 204 to 206 are registered with ShadowMediaPlayer under the URLs that url() builds.
 * APP.urlMap holds song URLs once resolved and is shared between tests, so the first test waits
 * and clears it before opening. StarrySky playback is expected to outlive recreating the activity.
 * The listener added in the second test is removed before its last tap.
 */
package com.ixrivio.kid.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.APP
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.utilities.H5Url
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.control.OnPlayerEventListener
import com.lzx.starrysky.provider.SongInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class MusicActivityTest {
    @Before
    fun server() {
        TestServer.url
        // Each song is registered under its exact URL with a 60,000 ms length, so these keys must
        // match what url() returns.
        for (m in 204..206) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(m)), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    /**
     * Appends "media/<id>.mp3" directly to TestServer.url, so song 205 maps to TestServer.url
     * followed by media/205.mp3.
     */
    private fun url(media: Int) = TestServer.url + "media/$media.mp3"

    /** Opens the player for group 22 of the grouped jpk 2 as its H5 page does (to_music, type 2). */
    private fun openGroups(): ActivityController<MusicActivity> {
        val page = Drive.open<H5Activity>(H5Activity(RuntimeEnvironment.getApplication(), H5Url.H5_COURSE_JPK_DETAIL + 2, ""))
        Drive.page(page.findViewById(R.id.contentView), "to_music", JSONObject().put("type", 2).put("jpk_id", 2).put("group_id", 22).toString())
        // The music screen is built from the intent started by the page's to_music call.
        return Robolectric.buildActivity(MusicActivity::class.java, Drive.awaitStarted()).setup()
    }

    /**
     * Waits until StarrySky is both playing and on the given song. A paused player or a different
     * song keeps it waiting.
     */
    private fun playing(songId: String) = Drive.until { StarrySky.with().isPlaying() && StarrySky.with().getNowPlayingSongId() == songId }

    private fun MusicActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun aGroupedPlaylistResolvesItsSongsThroughMediaShowAndPlaysThemInOrder() {
        Drive.settle(1000) // a URL the last test was still resolving lands in APP.urlMap now
        // Cleared after the settle, so a late result from a previous test cannot refill it during
        // this test.
        APP.urlMap.clear()
        val screen = openGroups()
        val a = screen.get()
        playing("206") // the first song of the group the page named
        // The playlist holds all three songs of the group in order, even though 206 plays first.
        assertEquals(listOf("204", "205", "206"), StarrySky.with().getPlayList().map { it.songId })
        assertEquals(url(206), APP.urlMap["206"]) // resolved when it is played, not before
        assertFalse("204" in APP.urlMap || "205" in APP.urlMap)
        assertEquals("示例音频课时 3（付费）", a.text(R.id.song_title))
        // The starting repeat mode shows the list-loop label, which the next test ties to mode 2.
        assertEquals("列表循环", a.text(R.id.play_mode))
        assertEquals(listOf("示例分组 1", "示例分组 2"), Drive.texts(a.findViewById(R.id.tabLayout)))

        a.findViewById<View>(R.id.next_btn).performClick()
        playing("204") // past the end the list loops
        a.findViewById<View>(R.id.next_btn).performClick()
        playing("205")
        assertEquals("示例音频课时 2（付费）", a.text(R.id.song_title))
        a.findViewById<View>(R.id.prev_btn).performClick()
        playing("204")
        a.findViewById<View>(R.id.prev_btn).performClick()
        playing("206") // before the start too
        // After these skips, all three songs are resolved, both in the playlist's songUrl and in
        // APP.urlMap.
        assertEquals(listOf(204, 205, 206).map { url(it) }, StarrySky.with().getPlayList().map { it.songUrl })
        assertEquals(listOf(204, 205, 206).map { url(it) }, listOf("204", "205", "206").map { APP.urlMap[it] })

        // Turned, the screen is made again and lists the groups; the song that played goes on.
        a.findViewById<View>(R.id.next_btn).performClick()
        playing("204")
        // recreate() destroys and rebuilds the activity, while StarrySky keeps playing.
        val b = screen.recreate().get()
        Drive.until { Drive.texts(b.findViewById(R.id.tabLayout)).isNotEmpty() }
        Drive.settle(500)
        // Compares id and state as one pair, so a failure shows both.
        assertEquals("204" to true, StarrySky.with().getNowPlayingSongId() to StarrySky.with().isPlaying())
    }

    @Test
    fun theControlsPauseCycleTheRepeatModeAndJumpToASong() {
        val a = openGroups().get()
        playing("206")
        val play = a.findViewById<View>(R.id.play_btn)
        // The play button is selected while playing and deselected when paused.
        assertTrue(play.isSelected)
        play.performClick()
        Drive.until { StarrySky.with().isPaused() }
        assertFalse(play.isSelected)
        play.performClick()
        playing("206")
        assertTrue(play.isSelected)

        a.findViewById<View>(R.id.play_mode).performClick()
        // Each tap advances the repeat mode: from list loop (2), one tap gives 1, shown as the
        // single-loop label, and the next gives 2 again.
        assertEquals(1, StarrySky.with().getRepeatMode())
        assertEquals("单曲循环", a.text(R.id.play_mode))
        a.findViewById<View>(R.id.play_mode).performClick()
        assertEquals(2, StarrySky.with().getRepeatMode())
        assertEquals("列表循环", a.text(R.id.play_mode))

        // The playing-list sheet lists the songs; tapping one plays it.
        a.findViewById<View>(R.id.lesson_btn).performClick()
        Drive.until { a.supportFragmentManager.findFragmentByTag("dialog") != null }
        val sheet = a.supportFragmentManager.findFragmentByTag("dialog") as MusicPlayingListFragment
        val rows = sheet.rootView.findViewById<RecyclerView>(R.id.recycler)
        // Waits until three rows are laid out, one per song.
        Drive.until { rows.childCount == 3 }
        assertEquals("示例音频课时 2（付费）", Drive.texts(rows.getChildAt(1)).first())
        rows.getChildAt(1).performClick()
        playing("205")

        // So does a song's row in the group list; one of the second group starts only that song.
        val switched = mutableListOf<String>()
        // Records each switched song id, so the test can check that a group-row tap switches
        // exactly once.
        val listener = object : OnPlayerEventListener {
            override fun onMusicSwitch(songInfo: SongInfo) { switched += songInfo.songId }
            override fun onPlayerStart() {}
            override fun onPlayerPause() {}
            override fun onPlayerStop() {}
            override fun onPlayCompletion(songInfo: SongInfo) {}
            override fun onBuffering() {}
            override fun onError(errorCode: Int, errorMsg: String) {}
        }
        StarrySky.with().addPlayerEventListener(listener)
        val groups = a.findViewById<RecyclerView>(R.id.recycler)
        fun row(name: String) = (0 until groups.childCount).map { groups.getChildAt(it) }.first { name in Drive.texts(it) }
        row("示例音频课时 3（付费）").performClick()
        playing("206")
        // Exactly one switch, to 206, was reported before the listener is removed.
        assertEquals(listOf("206"), switched)
        StarrySky.with().removePlayerEventListener(listener)
        row("示例音频课时 1（免费）").performClick()
        playing("204")
    }
}
