/*
 * Robolectric tests that drive the lesson detail screen against TestServer. Each test logs in,
 * then opens the screen either from the course's lesson list or through
 * LessonDetailActivity.start(). It then waits with Drive.until for plays the server has recorded
 * and for UI state to appear. The first test checks the start-play record, the tabs, the H5 page
 * and the play-list sheet. The second replaces TestServer.handler so that the month reads as
 * bought, then checks when the unlock dialog appears. @Before fixes every media length at 5000 ms,
 * and close() restores the default handler and closes what Drive opened, so each test starts
 * clean.
 */
package com.ixrivio.kid.ui.child_rearing

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.SurfaceTexture
import android.os.Looper
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.H5Fragment
import com.ixrivio.kid.utilities.H5Url
import kotlinx.android.synthetic.main.activity_lesson_detail.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class LessonDetailActivityTest {
    @Before
    fun server() {
        // The value is discarded, so this read is kept only for what TestServer does when it is
        // first accessed.
        TestServer.url
        // Every media reports 5000 ms, so idling the looper for 6 s later plays a lesson through
        // to completion.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5000, 0) }
    }

    @After
    fun close() {
        // The second test swaps the handler, so without this reset later tests would keep getting
        // the rewritten index response.
        TestServer.handler = TestServer.api::handle
        Drive.closeAll()
    }

    @Test
    fun aLessonRowOpensItsDetailWhichPlaysItListsTheLessonsAndPlaysAnotherFromTheList() {
        Drive.login("13800080005")
        // A birthday two months and five days ago puts the child in month 2, which is the month of
        // the lesson tapped below.
        Drive.addChild(LocalDate.now().minusMonths(2).minusDays(5).toString())
        // The number of plays recorded beforehand makes index `plays` the first play this test
        // causes.
        val plays = TestServer.api.startPlays().size
        tapText(openLessonList(), "示例课程 3（2 月龄，免费）")
        val detail = Drive.follow<LessonDetailActivity>()
        // The player creates its texture view only after layout, and Robolectric never renders, so
        // the surface callback is then invoked by hand.
        Drive.until { detail.player.textureView != null }
        // The system hands the player its surface; then the lesson's media is looked up and played.
        detail.player.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 320, 200)
        Drive.until { TestServer.api.startPlays().size > plays }
        val started = TestServer.api.startPlays()[plays]
        // Lesson 13 is started with media 103 in month 2, matching the child's age.
        assertEquals(listOf(13, 1, 103, 2), listOf("courselesson_id", "lesson_type", "media_id", "month").map { started.get(it).asInt })
        assertEquals("early_course_lesson", started.get("courselesson_type").asString)
        assertEquals(listOf("精华", "玩具"), Drive.texts(detail.tab))
        // The H5 fragment loads the early-lesson page URL with the lesson id 13 appended.
        assertEquals(H5Url.H5_LESSON_EARLY + 13, (detail.supportFragmentManager.fragments.first { it is H5Fragment }).requireArguments().getString("url"))

        // The list sheet lists the free lessons with the playing one marked; tapping another plays it.
        detail.player.play_list_btn.performClick()
        Drive.until { Drive.dialogs().isNotEmpty() }
        val sheet = Drive.dialogs().last().findViewById<RecyclerView>(R.id.recycler)
        // Only laid-out children can be inspected, so the test waits for three rows even though
        // the adapter holds four items.
        Drive.until { sheet.childCount >= 3 }
        assertEquals(4, sheet.adapter!!.itemCount)
        assertEquals(listOf("示例课程 1（1 月龄，免费）", "示例课程 3（2 月龄，免费）", "示例课程 5（3 月龄，免费）"),
            (0 until 3).map { Drive.texts(sheet.getChildAt(it))[0] })
        // Only the playing lesson, the second row, uses the playing drawable; the others use the
        // play drawable.
        assertEquals(listOf(R.drawable.ic_play_music, R.drawable.ic_music_playing, R.drawable.ic_play_music),
            (0 until 3).map { shadowOf(sheet.getChildAt(it).findViewById<ImageView>(R.id.img).drawable).createdFromResId })
        // Tapping the third row starts lesson 15, and the player's URL index becomes 2, the same
        // position as in the sheet.
        sheet.getChildAt(2).performClick()
        Drive.until { TestServer.api.startPlays().size > plays + 1 }
        assertEquals(15, TestServer.api.startPlays()[plays + 1].get("courselesson_id").asInt)
        assertEquals(2, detail.player.jzDataSource.currentUrlIndex)
    }

    @Test
    fun inABoughtMonthTheLessonThatFinishedDecidesWhetherTheNextUnlocks() {
        Drive.login("13800080006")
        // The month's lessons answer as bought (payment here answers unpaid); same length, so the
        // server's Content-Length holds.
        TestServer.handler = { ex ->
            if (!ex.requestURI.path.endsWith("early-lesson/v2/index")) TestServer.api.handle(ex)
            else {
                // The real response stream is kept, and the handler writes into a buffer instead.
                // The buffer is then rewritten with a 0 changed to 1 (one digit for one digit, so
                // the length is unchanged) and copied out.
                val out = ex.responseBody
                val body = ByteArrayOutputStream().also { ex.setStreams(null, it) }
                TestServer.api.handle(ex)
                out.use { it.write(body.toString("UTF-8").replace("\"has_this_month\":0", "\"has_this_month\":1").toByteArray()) }
            }
        }
        // The screen is opened directly for lesson 11 from a plain host activity, not through the
        // list.
        LessonDetailActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), 11)
        val detail = Drive.follow<LessonDetailActivity>()
        // Returns the unlock dialog if one is showing, otherwise null; it is a lambda so each call
        // looks at the current dialogs.
        val unlocked = { Drive.dialogs().filterIsInstance<AlertDialog>().firstOrNull { "本节学习完成，下一节已解锁" in Drive.texts(it.window!!.decorView) } }
        // The opened lesson, played through, unlocks the next, which then plays.
        Drive.until { detail.player.state == Jzvd.STATE_PREPARING }
        Drive.showVideo(detail.player)
        // Idling 6 s runs past the 5 s media, so completion fires and the unlock dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        Drive.until { unlocked() != null }
        unlocked()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog moves the player to URL index 1, the unlocked lesson, and it
        // starts preparing.
        Drive.until { detail.player.state == Jzvd.STATE_PREPARING && detail.player.jzDataSource.currentUrlIndex == 1 }
        Drive.showVideo(detail.player)

        // The first lesson, picked again from the list and played through, goes on to the second
        // with no unlock.
        detail.player.play_list_btn.performClick()
        Drive.until { Drive.dialogs().isNotEmpty() }
        val sheet = Drive.dialogs().last().findViewById<RecyclerView>(R.id.recycler)
        Drive.until { sheet.childCount > 0 }
        // Picking the first row replays the lesson whose next one is already unlocked.
        sheet.getChildAt(0).performClick()
        Drive.showVideo(detail.player)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        Drive.settle()
        // Completion still advances to index 1, but because nothing new unlocks, no dialog is
        // shown.
        assertEquals(1, detail.player.jzDataSource.currentUrlIndex)
        assertNull(unlocked())
    }
}
