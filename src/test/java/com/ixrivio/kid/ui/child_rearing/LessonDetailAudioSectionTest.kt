/*
 * A test of the extra-audio section on a jpk lesson's detail screen. audioRow() opens jpk lesson
 * 1001 through the H5 page bridge call and climbs from the audio's title to its clickable row. The
 * test checks the row's texts and play mark. It then checks that tapping the row hands StarrySky a
 * song whose id, URL, names and album id come from the lesson. Every media is 60 s long, so
 * playback is still running when checked. stop() ends playback after each test, so the shared
 * music player carries nothing into other tests.
 */
package com.ixrivio.kid.ui.child_rearing

import android.view.View
import android.widget.ImageView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.H5Url
import com.lzx.starrysky.StarrySky
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class LessonDetailAudioSectionTest {
    @Before
    fun server() {
        TestServer.url
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /** Opens jpk lesson 1001, whose extra audio the section lists, as an H5 page does; returns its audio row. */
    private fun audioRow(): View {
        val page = Drive.open<H5Activity>(H5Activity(RuntimeEnvironment.getApplication(), H5Url.H5_COURSE_JPK_DETAIL + 1, ""))
        // Drive.page delivers a "toJPK" call with the lesson id as JSON, the way the page's script
        // would.
        Drive.page(page.findViewById(R.id.contentView), "toJPK", JSONObject().put("id", "1001").toString())
        val detail = Drive.follow<JpkLessonDetailActivity>()
        Drive.until { withText(detail.window.decorView, "示例音频 202.mp3") != null }
        var row = withText(detail.window.decorView, "示例音频 202.mp3")!!
        // Climbs from the text view to the nearest ancestor with a click listener, which is the
        // row itself.
        while (!row.hasOnClickListeners()) row = row.parent as View
        return row
    }

    /**
     * Returns the resource id the row's image drawable was created from, so the play and playing
     * marks can be compared.
     */
    private fun mark(row: View) = shadowOf(row.findViewById<ImageView>(R.id.img).drawable).createdFromResId

    @Test
    fun tappingAnAudioPlaysItThroughTheMusicPlayerAndTheSectionMarksIt() {
        Drive.login("13800080006")
        val row = audioRow()
        assertEquals(listOf("示例音频 202.mp3", "01:05"), Drive.texts(row))
        assertEquals(R.drawable.ic_play_music, mark(row))

        row.performClick()
        // Waits until the music player is actually playing before reading the now-playing song.
        Drive.until { StarrySky.with().isPlaying() }
        val song = StarrySky.with().getNowPlayingSongInfo()!!
        assertEquals(listOf("202", TestServer.url + "media/202.mp3", "示例精品课时 1（视频，免费）", "示例精品课 1（单课）", "1001"),
            listOf(song.songId, song.songUrl, song.songName, song.albumName, song.albumId))

        // The section draws the playing audio marked.
        assertEquals(R.drawable.ic_music_playing, mark(audioRow()))
    }

    @After
    fun stop() {
        StarrySky.with().stopMusic()
    }
}
