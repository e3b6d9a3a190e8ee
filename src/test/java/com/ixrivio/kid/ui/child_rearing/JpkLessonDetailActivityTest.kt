/*
 * Opens the quality-course lesson detail screen the way a web page does and checks it for an audio
 * lesson and a video lesson: the order of its sections, media playback, the comment pages, and the
 * quit report sent when the screen is left. `openFromPage` logs in, sends a `toJPK` bridge call
 * from a course page, builds the detail screen from the intent that call started, and waits until
 * a `CommentSection` is last, which marks a finished load. The last test holds back the lesson
 * request on a worker thread while the screen pauses and resumes, then restores the shared server
 * handler.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.CustomJZVideoPlayer
import com.lzx.starrysky.StarrySky
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class JpkLessonDetailActivityTest {
    @Before
    fun server() {
        // Read only for its side effect, before any request.
        TestServer.url
    }

    /** Logs [mobile] in and opens jpk lesson [id] as an H5 page does (its toJPK call). */
    private fun openFromPage(mobile: String, id: Int): ActivityController<JpkLessonDetailActivity> {
        Drive.login(mobile)
        // A course detail page that the bridge call comes from.
        val page = Drive.open<H5Activity>(H5Activity(RuntimeEnvironment.getApplication(), H5Url.H5_COURSE_JPK_DETAIL + 1, ""))
        // The bridge data carries the lesson id as a string, for example {"id":"2001"}.
        Drive.page(page.findViewById(R.id.contentView), "toJPK", JSONObject().put("id", "$id").toString())
        // Throws if the bridge call started nothing.
        val screen = Robolectric.buildActivity(JpkLessonDetailActivity::class.java, Drive.nextStarted()).setup()
        // The comment section is the last one added, so its presence means the load is done.
        Drive.until { sections(screen.get()).lastOrNull() is CommentSection }
        return screen
    }

    private fun sections(a: JpkLessonDetailActivity) =
        (a.findViewById<RecyclerView>(R.id.recycler).adapter as SectionedRecyclerViewAdapter).copyOfSectionsMap.values.toList()

    @Test
    fun anAudioLessonShowsItsSectionsPlaysItsAudioAndTellsTheServerWhenLeft() {
        // Registers a 60-second, zero-delay media entry for the audio URL so that the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestServer.url + "media/204.mp3"), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val screen = openFromPage("13800090001", 2001)
        val a = screen.get()
        // An audio lesson has no `LessonDetailAudioSection`; the video lesson in the next test
        // adds one.
        assertEquals(listOf(JpkInfoSection::class, LessonDetailWebSection::class, JpkLessonSection::class, CommentSection::class),
            sections(a).map { it::class })
        // The audio view is shown and the video view is not.
        assertTrue(a.findViewById<View>(R.id.audio_view).isShown)
        assertFalse(a.findViewById<View>(R.id.video_view).isShown)
        assertEquals("01:15", a.findViewById<TextView>(R.id.audio_time).text.toString())
        assertTrue(Drive.texts(a.window.decorView).containsAll(listOf("示例音频课时 1（免费）", "示例精品课 2（分组音频）", "示例评论 5")))

        a.findViewById<View>(R.id.audio_view).performClick()
        // Playback goes through StarrySky, so its playing state and current song are checked.
        Drive.until { StarrySky.with().isPlaying() }
        assertEquals(TestServer.url + "media/204.mp3", StarrySky.with().getNowPlayingSongInfo()!!.songUrl)

        // The server's count of quit records before leaving the screen, so the wait below looks
        // only for a new one.
        val quits = TestServer.api.jpkQuits().size
        a.onBackPressed()
        // Takes the screen through pause, stop and destroy, after which the quit report is sent.
        screen.pause().stop().destroy()
        Drive.until { TestServer.api.jpkQuits().size > quits }
        // The newest quit record names the lesson that was left.
        assertEquals(2001, TestServer.api.jpkQuits().last().get("jpk_lesson_id").asInt)
    }

    @Test
    fun aVideoLessonPlaysItsVideoAndItsCommentPagesGetTheJpkAndLessonIds() {
        val a = openFromPage("13800090002", 1001).get()
        assertEquals(listOf(JpkInfoSection::class, LessonDetailWebSection::class, LessonDetailAudioSection::class,
            JpkLessonSection::class, CommentSection::class), sections(a).map { it::class })

        // Fetching the video URL hides the button, and the player is then set to the returned
        // address.
        a.findViewById<View>(R.id.get_url_view).performClick()
        Drive.until { !a.findViewById<View>(R.id.get_url_view).isShown }
        assertEquals(TestServer.url + "media/111.mp4", a.findViewById<CustomJZVideoPlayer>(R.id.video_player).jzDataSource.currentUrl)

        a.findViewById<View>(R.id.send_comment).performClick()
        // The comment page URL is built from jpk id 1 and lesson id 1001.
        assertEquals(String.format(H5Url.H5_JPK_SEND_COMMENT, 1, 1001), Drive.nextStarted()!!.getStringExtra("url"))

        // The first page of comments (three, newest first), then "all comments".
        assertEquals(listOf("示例评论 4", "示例评论 3", "示例评论 2"), (sections(a).last() as CommentSection).commentList.map { it.content })
        val list = a.findViewById<RecyclerView>(R.id.recycler)
        // Scrolling to the last item binds the footer that holds the "all comments" link.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Drive.until { "查看全部评论" in Drive.texts(list) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { Drive.texts(it) == listOf("查看全部评论") }.performClick()
        assertEquals(String.format(H5Url.H5_JPK_SHOW_COMMENT, 1, 1001), Drive.nextStarted()!!.getStringExtra("url"))
    }

    @Test
    fun aPauseBeforeTheLessonHasLoadedLeavesItsCommentsToTheLoad() {
        Drive.login("13800090003")
        // The lesson's detail answers only once the screen has paused and resumed.
        val held = CountDownLatch(1)
        // Requests to the lesson-show endpoint are answered on a new thread only after the latch
        // opens. All other requests are answered straight away.
        TestServer.handler = { if (it.requestURI.path.endsWith("jpk/lesson/show")) thread { held.await(); TestServer.api.handle(it) } else TestServer.api.handle(it) }
        try {
            val screen = Robolectric.buildActivity(JpkLessonDetailActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), JpkLessonDetailActivity::class.java).putExtra("lessonId", 1001)).setup()
            // The pause and resume happen while the lesson request is still held.
            screen.pause().resume()
            Drive.settle()
            // Lets the held lesson answer go out only after the round trip has settled.
            held.countDown()
            // The comment section still ends up last, so the delayed load still fills in the
            // comments.
            Drive.until { sections(screen.get()).lastOrNull() is CommentSection }
        } finally {
            // Restores the default handler even if the wait fails.
            TestServer.handler = TestServer.api::handle
        }
    }
}
