/*
 * Drives the animation gallery screen through Robolectric against the shared test server, one
 * logged-in account per test. Each test builds the activity through the `screen` controller, and
 * `close` destroys it. The row, work and dialog helpers all read live view holders, so they are
 * used only after `Drive.until` has seen the wanted rows bound. The third test points
 * `TestServer.handler` at a private server built from an edited copy of the data file, and `close`
 * puts the default handler back, so later tests see the standard gallery again.
 */
package com.ixrivio.kid.ui.animate

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.ixrivio.kid.widgets.TitleToolbar
import com.lzx.starrysky.provider.SongInfo
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import server.ApiServer
import java.io.File
import java.time.Duration

/**
 * The tall screen height lets the outer list lay out its first three rows without scrolling, which
 * the non-null assertions in `row` and `work` depend on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class AnimateActivityTest {
    private lateinit var screen: ActivityController<AnimateActivity>
    private val activity get() = screen.get()
    /**
     * The gallery's video player, found again on each read so it always matches the current
     * activity instance.
     */
    private val player get() = activity.findViewById<ListVideoPlayer>(R.id.player)
    private val rows get() = activity.findViewById<RecyclerView>(R.id.recycler)

    @Before
    fun open() {
        // The value is thrown away; the property is read only for its effect, before any request
        // is made.
        TestServer.url
        // Every data source reports a 60-second duration and prepares with no delay, so the player
        // can prepare any work's URL.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    @After
    fun close() {
        screen.destroy()
        // Undoes the third test's swap to its private server.
        TestServer.handler = TestServer.api::handle
    }

    /** Logs in and opens the gallery as the H5 page's to_animationPlay does. */
    private fun start(mobile: String, login: () -> Unit = { Drive.login(mobile) }) {
        login()
        // Built with an explicit intent and taken through the full setup lifecycle.
        screen = Robolectric.buildActivity(AnimateActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AnimateActivity::class.java)).setup()
        // Because elvis binds tighter than `>`, an unbound row 2 or a missing inner adapter counts
        // as zero items, and the wait keeps polling until the inner works list has at least one
        // item.
        Drive.until { rows.findViewHolderForAdapterPosition(2)?.let { works().adapter?.itemCount } ?: 0 > 0 }
    }

    /**
     * Outer rows: 0 is the header with the playing work, 1 the group tabs, and 2 holds the
     * horizontal list of works.
     */
    private fun row(n: Int): View = rows.findViewHolderForAdapterPosition(n)!!.itemView
    private fun works(): RecyclerView = row(2).findViewById(R.id.recyclerView)
    private fun work(n: Int): View = works().findViewHolderForAdapterPosition(n)!!.itemView
    /**
     * The player's current URL object is a `SongInfo`, so its id and URL can be compared.
     */
    private fun playing() = player.jzDataSource.currentUrl as SongInfo
    /**
     * Finds the first open dialog whose view tree contains `text`, or null if none does.
     */
    private fun shown(text: String) = Drive.dialogs().firstOrNull { Drive.texts(it.window!!.decorView).contains(text) }

    @Test
    fun theTabsAndWorksComeFromTheServerAndTheFirstWorkPlays() {
        start("13800100012")
        // With three works there is only one group, so its tab reads "1-3".
        assertEquals(listOf("1-3"), Drive.texts(row(1)))
        assertEquals(listOf("示例动画 1（免费）", "示例动画 2（分享解锁）", "示例动画 3（会员）"),
            (0..2).map { Drive.texts(work(it))[0] })
        // Only the first work carries the playing marker.
        assertEquals(listOf(true, false, false), (0..2).map { work(it).findViewById<View>(R.id.ivPlay).isShown })
        // Badges: share-to-unlock on the second, members-only on the third.
        assertEquals(listOf(false, true, false), (0..2).map { work(it).findViewById<View>(R.id.ivLeft).isShown })
        assertEquals(listOf(false, true, true), (0..2).map { work(it).findViewById<View>(R.id.ivRight).isShown })

        Drive.showVideo(player)
        assertTrue(playing().songUrl.endsWith("/media/301.mp4"))
        assertEquals("示例动画 1（免费）", Drive.texts(row(0))[0])
    }

    @Test
    fun lockedWorksOfferTheMemberPageOrASharePosterAndASharedWorkPlays() {
        start("13800100013")
        work(2).findViewById<ImageView>(R.id.ivImg).performClick()
        (shown("此内容仅对VIP开放") as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The VIP dialog's positive button starts a page whose `url` extra is the member page.
        Drive.until { Drive.nextStarted()?.getStringExtra("url") == "https://mb.kidapp.example/#/member/index" }

        work(1).findViewById<ImageView>(R.id.ivImg).performClick()
        // The poster is shared 300 ms after its picture loads.
        Drive.until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); shown("分享此视频，您和好友共同免费观看") != null }
        assertTrue(Drive.texts(shown("分享此视频，您和好友共同免费观看")!!.window!!.decorView).containsAll(listOf("微信好友", "朋友圈")))
        // The poster carries the work's share picture.
        assertTrue(activity.findViewById<ImageView>(R.id.code).drawable != null)
        Drive.dialogs().forEach { it.dismiss() }

        // Back from sharing, the gallery reloads and the shared work plays.
        screen.pause().resume()
        // The reload after resuming is finished once the model marks the second work of the first
        // group as share-unlocked.
        Drive.until { activity.animateModel!!.lessons[0][1].share_unlock == 1 }
        work(1).findViewById<ImageView>(R.id.ivImg).performClick()
        // Index 1 shows that the player moved to the second work.
        Drive.until { player.jzDataSource.currentUrlIndex == 1 }
        Drive.showVideo(player)
        assertTrue(playing().songUrl.endsWith("/media/302.mp4"))

        activity.findViewById<TitleToolbar>(R.id.toolbar).rightImageView.performClick()
        // The toolbar's share dialog has a different title from the poster dialog above: it lacks
        // the comma.
        Drive.until { shown("分享此视频您和好友共同免费观看") != null }
    }

    @Test
    fun aSongPickedInTheListOfAllGroupsPlaysAndTheHeaderSharesThePlayingWork() {
        // A server whose gallery has nine more free works (44-52): two groups, of ten and two.
        val data = JsonParser.parseString(File(ApiServer.DATA).readText()).asJsonObject
        val works = data.getAsJsonArray("rabbit_babe_lessons")
        (44..52).forEach { id -> works.add(works[0].asJsonObject.deepCopy().apply { addProperty("id", id) }) }
        val server = ApiServer(File.createTempFile("data", ".json").apply { writeText(data.toString()) }.path)
        TestServer.handler = server::handle
        // The login talks to the new server directly: it requests a code, reads the code that
        // server last issued for the number, and logs in with it.
        start("13800100014") {
            UserService.sendCode("13800100014", 1).blockingFirst()
            UserManager.instance.login(UserService.mobileLogin("13800100014", server.lastCode("13800100014").toInt()).blockingFirst().data!!)
        }
        player.play_list_btn.performClick()
        Drive.until { Drive.dialogs().isNotEmpty() }
        val sheet = Drive.dialogs().last().findViewById<RecyclerView>(R.id.recycler)
        // Position 11 is the twelfth and last work, id 52, which falls in the second group.
        sheet.scrollToPosition(11)
        Drive.until { sheet.findViewHolderForAdapterPosition(11) != null }
        sheet.findViewHolderForAdapterPosition(11)!!.itemView.performClick()
        // Picking it switches the gallery to group index 1, which holds two works.
        Drive.until { activity.parentPosition == 1 && works().adapter?.itemCount == 2 }
        assertEquals("52", playing().songId)
        // Within the second group, 52 is the second work, so its marker is shown.
        assertTrue(work(1).findViewById<View>(R.id.ivPlay).isShown)

        // Back in the first group, the header shares the work that plays.
        row(1).findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvTxt).performClick()
        Drive.until { activity.parentPosition == 0 && rows.findViewHolderForAdapterPosition(0) != null }
        row(0).findViewById<View>(R.id.ivVisitImg).performClick()
        // The share request is logged under the tag "Animate". Finding lesson 52 in it proves that
        // the header shares the playing work, not the first work of the visible group.
        Drive.until { ShadowLog.getLogsForTag("Animate").any { "lesson_id=52&" in it.msg } }
    }
}
