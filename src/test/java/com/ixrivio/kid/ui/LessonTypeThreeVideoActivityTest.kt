/*
 * Tests LessonTypeThreeVideoActivity, a lesson list over a video player, against TestServer's
 * start-play and complete-play records. Every MediaPlayer reports a 60,000 ms length, so idling
 * the main looper 60 seconds plays a lesson through. The first test destroys the screen itself and
 * sets it to null, so close() destroys it only if it is still set. close() also restores
 * TestServer.handler, which the no-data test replaces.
 */
package com.ixrivio.kid.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.widgets.LessonThreeVideoPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class LessonTypeThreeVideoActivityTest {
    /**
     * This is nullable rather than lateinit so a test can destroy the screen itself and clear it,
     * and teardown then skips the destroy.
     */
    private var screen: ActivityController<LessonTypeThreeVideoActivity>? = null

    @Before
    fun server() {
        TestServer.url
        // MediaInfo takes a duration and a preparation delay, so every source is 60,000 ms long
        // and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun close() {
        screen?.destroy()
        // Restores the default handler, so the no-data handler set by one test does not answer
        // requests in later tests.
        TestServer.handler = TestServer.api::handle
    }

    /** The rows' backgrounds: true where the lesson is marked as the chosen one. */
    private fun marked(list: RecyclerView) = (0 until list.adapter!!.itemCount).map {
        // A row counts as marked only if its background was created from bg_lesson_three_selected,
        // and any other background gives false.
        shadowOf(list.findViewHolderForAdapterPosition(it)!!.itemView.background).createdFromResId == R.drawable.bg_lesson_three_selected
    }

    /**
     * single() throws unless exactly one shown AlertDialog contains the message, so a missing or
     * duplicate dialog fails the test.
     */
    private fun alert(message: String): AlertDialog = Drive.dialogs().filterIsInstance<AlertDialog>()
        .single { Drive.texts(it.window!!.decorView).contains(message) }

    @Test
    fun playingALessonToItsEndUnlocksTheNextAndTheListMarksTheChosenLesson() {
        Drive.login("13800100011")
        LessonTypeThreeVideoActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), 3, 31)
        screen = Robolectric.buildActivity(LessonTypeThreeVideoActivity::class.java, Drive.nextStarted()).setup()
        val activity = screen!!.get()
        val player = activity.findViewById<LessonThreeVideoPlayer>(R.id.player)
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        Drive.until { list.adapter!!.itemCount == 2 }
        Drive.showVideo(player)
        // The latest start-play record must name lesson 3001 and media 112, and its "id" is
        // matched against the completion later.
        val start = TestServer.api.startPlays().last()
        assertEquals(3001, start["courselesson_id"].asInt)
        assertEquals(112, start["media_id"].asInt)
        assertEquals(listOf(true, false), marked(list))

        // The second lesson stays locked until the first is played through.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        alert("请依据课程安排学习，按照顺序解锁课程").dismiss()
        // After the refusal the player still sits on URL index 0, the first lesson.
        assertEquals(0, player.jzDataSource.currentUrlIndex)

        // At the 60,000 ms length, 60 seconds of main-looper time reaches the end of the first
        // lesson, which should raise the completion dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        Drive.until { Drive.dialogs().isNotEmpty() }
        val done = TestServer.api.completePlays().last()
        // The completion refers back to the start-play by its id and reports 60 seconds, which is
        // 60,000 ms divided by 1000.
        assertEquals(start["id"], done["lesson_start_play_id"])
        assertEquals(60, done["lesson_duration"].asInt)
        alert("本节学习完成，下一节已解锁").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Drive.until { player.jzDataSource.currentUrlIndex == 1 }
        assertEquals(listOf(false, true), marked(list))
        // The unlocked row's lock icon is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.lock).visibility)

        Drive.showVideo(player)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Drive.showVideo(player)
        assertEquals(listOf(true, false), marked(list))
        // Returning to the first lesson marks row 0 again and records a new start-play for lesson
        // 3001.
        assertEquals(3001, TestServer.api.startPlays().last()["courselesson_id"].asInt)

        // Left as the video gets ready: the start queued on the busy media thread comes after the release.
        val media = player.mediaInterface
        val busy = CountDownLatch(1)
        // Blocks the media handler thread, so the start posted by onPrepared stays queued behind
        // this task until after the destroy.
        media.mMediaHandler.post { busy.await() }
        player.onPrepared()
        screen!!.destroy()
        screen = null
        busy.countDown()
        // The join is capped at 5 seconds. The thread must have ended, so the queued start did not
        // keep it running after release.
        media.mMediaHandlerThread.join(5000)
        assertFalse(media.mMediaHandlerThread.isAlive)
    }

    @Test
    fun aStartPlayAnsweredWithNoDataLeavesThePlayUnrecordedToItsEnd() {
        Drive.login("13800100016")
        // Answers start-play with a zero errorCode and null data, and sends every other path to
        // TestServer.api.handle as usual.
        TestServer.handler = { ex ->
            if (ex.requestURI.path != "/common/start-play") TestServer.api.handle(ex)
            else """{"errorCode":0,"errorMsg":"","data":null}""".toByteArray().let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.use { o -> o.write(it) } }
        }
        LessonTypeThreeVideoActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), 3, 31)
        screen = Robolectric.buildActivity(LessonTypeThreeVideoActivity::class.java, Drive.nextStarted()).setup()
        val player = screen!!.get().findViewById<LessonThreeVideoPlayer>(R.id.player)
        Drive.showVideo(player)
        // Counts the complete-play records before playing, so only a record from this play would
        // raise the count.
        val done = TestServer.api.completePlays().size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        Drive.settle()
        // The count is unchanged: playing the full 60 seconds sent no complete-play when
        // start-play returned no data.
        assertEquals(done, TestServer.api.completePlays().size)
    }
}
