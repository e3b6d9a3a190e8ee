/*
 * Tests of the mini audio player bar on an H5 page. @Before opens the page, and playFromPage()
 * sends the "to_music" bridge call, which opens MusicActivity and plays group 21 of jpk 2. The
 * first test gives the song a 60 s length. It checks that the bar appears with the title, album
 * and time, that tapping pauses playback and posts one status-change event, and that tapping the
 * bar opens the player paused. The second makes the song's URL throw, so the player goes idle and
 * the bar stays hidden.
 */
package com.ixrivio.kid.widgets

import android.view.View
import android.widget.TextView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.MusicActivity
import com.ixrivio.kid.utilities.EventMusicStatusChange
import com.ixrivio.kid.utilities.H5Url
import com.lzx.starrysky.StarrySky
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class SmallAudioPlayerViewTest {
    /**
     * Counts EventMusicStatusChange posts for as long as it is registered on RxBus2.
     */
    class StatusChanges {
        var count = 0

        @Subscribe
        fun on(event: EventMusicStatusChange) {
            count++
        }
    }

    private lateinit var page: H5Activity

    @Before
    fun server() {
        TestServer.url
        page = Drive.open(H5Activity(RuntimeEnvironment.getApplication(), H5Url.H5_COURSE_JPK_DETAIL + 2, ""))
    }

    /**
     * The bar is found as the parent of its play button.
     */
    private val mini get() = page.findViewById<View>(R.id.play_button).parent as SmallAudioPlayerView

    /** The page plays group 21 of the grouped jpk 2 in the music player (to_music, type 2). */
    private fun playFromPage() {
        Drive.page(page.findViewById(R.id.contentView), "to_music", JSONObject().put("type", 2).put("jpk_id", 2).put("group_id", 21).toString())
        Drive.follow<MusicActivity>()
    }

    @Test
    fun theMiniPlayerShowsThePlayingSongPausesItAndOpensThePlayer() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestServer.url + "media/204.mp3"), ShadowMediaPlayer.MediaInfo(60_000, 0))
        assertFalse(mini.isShown)
        playFromPage()
        Drive.until { StarrySky.with().isPlaying() }
        assertTrue(mini.isShown)
        // The time reads 00:00 of 01:00, matching the 60 s length given to the song.
        assertEquals(listOf("示例音频课时 1（免费）", "示例精品课 2（分组音频）", "00:00/01:00"), Drive.texts(mini))

        val changes = StatusChanges()
        RxBus2.getInstance().register(changes)
        // The finally block unregisters the counter even if the wait fails, so it does not outlive
        // the test.
        try {
            mini.findViewById<View>(R.id.play_button).performClick()
            assertTrue(StarrySky.with().isPaused())
            Drive.until { changes.count == 1 }
        } finally {
            RxBus2.getInstance().unRegister(changes)
        }
        // Once playback is paused, the bar shows its cancel button.
        assertTrue(mini.findViewById<View>(R.id.cancel).isShown)

        mini.performClick()
        val player = Drive.follow<MusicActivity>()
        assertEquals("示例音频课时 1（免费）", player.findViewById<TextView>(R.id.song_title).text.toString())
        // The player's play button is not selected, which matches the paused song.
        assertFalse(player.findViewById<View>(R.id.play_btn).isSelected)
    }

    @Test
    fun aSongThePlayerCannotOpenHidesTheMiniPlayer() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(TestServer.url + "media/204.mp3"), IOException("unsupported"))
        playFromPage()
        // Waits until a song with a URL is loaded and the player is idle after the failed open.
        Drive.until { StarrySky.with().getNowPlayingSongInfo()?.songUrl?.isNotEmpty() == true && StarrySky.with().isIdea() }
        assertFalse(mini.isShown)
    }
}
