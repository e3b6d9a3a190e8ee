/*
 * Tests LessonTypeTwoVideoActivity, whose section list and group tabs drive a ListVideoPlayer
 * whose sources are SongInfo objects. It covers switching videos from a row or the list sheet,
 * entry from a type-1 lesson's H5 page, and casting. open() starts the activity through its static
 * start and waits until the section adapter has items. close() destroys any screen and calls
 * Drive.resetCasting, because the cast test sets the LelinkPlayer receivers property and reads its
 * static state.
 */
package com.ixrivio.kid.ui

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hpplay.sdk.source.api.LelinkPlayer
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.lzx.starrysky.provider.SongInfo
import cn.jzvd.Jzvd
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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

/**
 * A 1000dp-high screen lets the RecyclerView lay out enough rows. findViewHolderForAdapterPosition
 * returns null for rows that are not laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class LessonTypeTwoVideoActivityTest {
    /**
     * This is nullable because open() may not be called by every test before close() runs, and the
     * H5-page test assigns it directly.
     */
    private var screen: ActivityController<LessonTypeTwoVideoActivity>? = null

    @Before
    fun server() {
        TestServer.url
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun close() {
        screen?.destroy()
        Drive.resetCasting()
    }

    /** Opens a type-2 video course through its own entry, as the H5 page's to_music does. */
    private fun open(jpkId: Int, groupId: Int): LessonTypeTwoVideoActivity {
        LessonTypeTwoVideoActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), 2, jpkId, 0, groupId)
        screen = Robolectric.buildActivity(LessonTypeTwoVideoActivity::class.java, Drive.nextStarted()).setup()
        // A null adapter counts as zero items, so the wait ends only once the section list has
        // rows.
        return screen!!.get().also { a -> Drive.until { (a.sectionAdapter?.itemCount ?: 0) > 0 } }
    }

    private fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Casts the current source to SongInfo. A source of any other type would throw
     * ClassCastException.
     */
    private fun playing(player: ListVideoPlayer) = player.jzDataSource.currentUrl as SongInfo

    @Test
    fun theGroupsBecomeTabsAndATapOrTheListSheetSwitchesTheVideo() {
        val activity = open(2, 21)
        val player = activity.findViewById<ListVideoPlayer>(R.id.player)
        assertEquals(listOf("示例分组 1", "示例分组 2"), Drive.texts(activity.findViewById(R.id.tabLayout)))
        Drive.showVideo(player)
        assertEquals("204", playing(player).songId)

        // The second group's lesson (row 4, after two headers and two lessons) is item 2.
        row(activity.findViewById(R.id.recycler), 4).performClick()
        Drive.showVideo(player)
        assertEquals(2, player.jzDataSource.currentUrlIndex)
        assertEquals("206", playing(player).songId)
        // The song's URL ends in the media path for its id, here /media/206.mp3.
        assertTrue(playing(player).songUrl.endsWith("/media/206.mp3"))
        assertEquals(Jzvd.STATE_PLAYING, player.state)

        player.play_list_btn.performClick()
        // The list sheet is a fragment tagged "dialog", and its view must exist before its rows
        // can be read.
        Drive.until { activity.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        // Row 1 of the sheet plays song 205.
        row(sheet.findViewById(R.id.recycler), 1).performClick()
        Drive.showVideo(player)
        assertEquals("205", playing(player).songId)
    }

    @Test
    fun aTypeOneVideoLessonFromItsPageListsAndPlaysThatLessonsVideo() {
        // Entering through the H5 detail page with type 1 and is_video 1 also opens
        // LessonTypeTwoVideoActivity.
        val page = Drive.open<H5Activity>(H5Activity(RuntimeEnvironment.getApplication(), H5Url.H5_COURSE_JPK_DETAIL + 1, ""))
        Drive.page(page.findViewById(R.id.contentView), "to_music", JSONObject().put("type", 1).put("is_video", 1).put("jpk_id", 1).put("jpk_lesson_id", 1001).toString())
        screen = Robolectric.buildActivity(LessonTypeTwoVideoActivity::class.java, Drive.nextStarted()).setup()
        val player = screen!!.get().findViewById<ListVideoPlayer>(R.id.player)
        Drive.until { player.jzDataSource != null }
        Drive.showVideo(player)
        // The list holds only the named lesson's video, song 111.
        assertEquals(listOf("111"), player.jzDataSource.urlsMap.values.map { (it as SongInfo).songId })
        // The page's jpk_lesson_id, 1001, comes back as the song's albumId.
        assertEquals("1001", playing(player).albumId)
        assertEquals(Jzvd.STATE_PLAYING, player.state)
    }

    @Test
    fun theCastButtonSendsThePlayingVideoAndTheNextOneToTheReceiver() {
        System.setProperty(LelinkPlayer.RECEIVERS_SETTING, "客厅电视")
        val activity = open(3, 31)
        val player = activity.findViewById<ListVideoPlayer>(R.id.player)
        Drive.showVideo(player)

        player.play_lelink_btn.performClick()
        Drive.until { activity.supportFragmentManager.findFragmentByTag("lelink")?.view != null }
        val sheet = activity.supportFragmentManager.findFragmentByTag("lelink")!!.requireView()
        val receivers = sheet.findViewById<RecyclerView>(R.id.recycler)
        Drive.until { Drive.texts(receivers) == listOf("客厅电视") }
        row(receivers, 0).performClick()
        // After connecting, lelinkLayout is shown, the local player is paused, and the receiver
        // gets the local song's URL.
        Drive.until { player.lelinkLayout.isShown }
        assertEquals("投屏成功", Drive.toast())
        assertEquals(Jzvd.STATE_PAUSE, player.state)
        assertEquals(playing(player).songUrl, LelinkPlayer.url)

        row(activity.findViewById(R.id.recycler), 2).performClick()
        Drive.showVideo(player)
        // Picking another row while casting sends that video to the receiver and keeps local
        // playback paused.
        assertTrue(LelinkPlayer.url.endsWith("/media/113.mp4"))
        assertEquals(Jzvd.STATE_PAUSE, player.state)

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
        // A volume-up key while casting changes the receiver's volume, read back as 60.
        assertEquals(60, LelinkPlayer.volume)
    }
}
