/*
 * Checks the home feed fragment of the main screen: which sections it builds and in what order,
 * how pull-to-refresh, the server's hidden-part flag, login state and load failure change them,
 * and which page each feed item opens. `feed` launches the app from the launcher and returns the
 * fragment found under tag "tab0" once its sectioned adapter has items. `row` maps a section class
 * to its adapter tag and position, scrolls there and returns the bound item view. `opens` clicks a
 * view and checks the class and extras of the next started intent. `defaults` resets the recipe
 * flag after every test, because the flag is shared server state.
 */
package com.ixrivio.kid.ui.child_rearing

import android.Manifest
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.bgabanner.BGABanner
import cn.jzvd.Jzvd
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.LauncherActivity
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.widgets.CustomJZVideoPlayer
import io.github.xudaojie.qrcodelib.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ChildRearingFragmentTest {
    /**
     * The full section order the feed is expected to produce when nothing is hidden.
     */
    private val all = listOf(BannerSection::class, RecommendLessonSection::class, TipSection::class, MenureSection::class,
        JpkSection::class, ExpertPostSection::class, PointSection::class).map { it.java }

    @Before
    fun server() {
        // Read only for its side effect, before any request.
        TestServer.url
    }

    @After
    fun defaults() {
        // Resets the recipe flag to "0" after every test, because
        // `recipesHiddenByTheServerFlagAreLeftOut` sets it to "1" on the shared server.
        TestServer.api.setConfig("app_home_page_hidden_part", "recipe", "0", null)
    }

    /** Logs [mobile] in with a 10-month-old "Ten" (and more children born [monthsAgo]). */
    private fun parent(mobile: String, vararg monthsAgo: Long) {
        Drive.login(mobile)
        // The first child is always "Ten", born ten months ago. Each extra argument adds a child
        // named "Baby" plus its month count, for example 2 gives "Baby2".
        Drive.addChild(LocalDate.now().minusMonths(10).toString(), "Ten")
        monthsAgo.forEach { Drive.addChild(LocalDate.now().minusMonths(it).toString(), "Baby$it") }
    }

    /** Launches the app and waits for its home feed to answer. */
    private fun feed(): ChildRearingFragment {
        Drive.open<LauncherActivity>(Drive.launcher())
        val main = Drive.follow<MainActivity>()
        val feed = main.supportFragmentManager.findFragmentByTag("tab0") as ChildRearingFragment
        // The feed counts as answered once the adapter holds at least one item.
        Drive.until { feed.sectionAdapter.itemCount > 0 }
        return feed
    }

    /**
     * Section classes in adapter order, taken from a copy of the sections map.
     */
    private fun sections(feed: ChildRearingFragment): List<Class<*>> = feed.sectionAdapter.getCopyOfSectionsMap().values.map { it.javaClass }

    /** The row [row] of the section of type [cls], scrolled into view. */
    private fun row(feed: ChildRearingFragment, cls: Class<*>, row: Int = 0): View {
        // Throws if no section of that class is present. When several match, the first one in
        // adapter order is used.
        val tag = feed.sectionAdapter.getCopyOfSectionsMap().entries.first { it.value.javaClass == cls }.key
        // `row` counts item positions from the section's first position, so row 0 is normally its
        // header. For example, a section starting at 5 with row 3 gives position 8.
        val position = feed.sectionAdapter.getSectionPosition(tag) + row
        val recycler = feed.requireView().findViewById<RecyclerView>(R.id.recycler)
        (recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        Drive.until { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Depth-first search for the first `TextView` whose whole text equals `text`.
     */
    private fun withText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { withText(view.getChildAt(it), text) }
        else -> null
    }

    /** Clicks [view] and checks the activity it starts, with its url and title. */
    private fun opens(view: View, cls: Class<*>, url: String? = null, title: String? = null): Intent {
        view.performClick()
        // Fails at once if the click started nothing.
        val intent = Drive.nextStarted()!!
        assertEquals(cls.name, intent.component!!.className)
        // A null `url` or `title` asserts that the extra is absent.
        assertEquals(url, intent.getStringExtra("url"))
        assertEquals(title, intent.getStringExtra("title"))
        return intent
    }

    @Test
    fun theFeedShowsItsSectionsInOrderAndAPullReloadsThemWithoutDoubling() {
        parent("13800070001")
        val feed = feed()
        assertEquals(all, sections(feed))

        // Kept so the wait below can tell the old section objects from the new ones.
        val before = feed.sectionAdapter.getCopyOfSectionsMap().values.toList()
        // 100 dp converted to pixels for the current density.
        val pull = 100 * feed.resources.displayMetrics.density
        // The gesture presses at y = 10, drags down by `pull` and releases there, with all three
        // events sent to the refresh layout.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to pull, MotionEvent.ACTION_UP to pull).forEach { (action, y) ->
            feed.refreshView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, 10f + y, 0))
        }
        // Waits until no old section instance is left, so the reload replaced the sections rather
        // than added to them.
        Drive.until { feed.sectionAdapter.getCopyOfSectionsMap().values.none { it in before } }
        // The same classes in the same count after the reload show that nothing was doubled.
        assertEquals(all, sections(feed))
        assertTrue("宝宝:Ten" in Drive.texts(row(feed, RecommendLessonSection::class.java)))
    }

    @Test
    fun recipesHiddenByTheServerFlagAreLeftOut() {
        TestServer.api.setConfig("app_home_page_hidden_part", "recipe", "1", null)
        parent("13800070002")
        // With the flag set to "1", only the recipe section is dropped.
        assertEquals(all - MenureSection::class.java, sections(feed()))
    }

    @Test
    fun loggedOutTheBabySectionsAreAbsentUntilALoginReloads() {
        parent("13800070003")
        // The child is added while logged in, so that logging in again later restores a baby named
        // "Ten".
        UserManager.instance.logOut()
        val feed = feed()
        assertEquals(all - MenureSection::class.java, sections(feed))
        // Logged out, the recommend row shows the baby label with no name.
        assertTrue("宝宝:" in Drive.texts(row(feed, RecommendLessonSection::class.java)))

        Drive.login("13800070003")
        // The login alone triggers the reload; nothing else is touched before the recipe section
        // comes back.
        Drive.until { MenureSection::class.java in sections(feed) }
        assertTrue("宝宝:Ten" in Drive.texts(row(feed, RecommendLessonSection::class.java)))
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryFillsTheList() {
        // With the server closed, the launch load fails. The `finally` reopens the server even if
        // an assertion fails, so that retry and later tests can reach it.
        TestServer.close()
        val feed: ChildRearingFragment
        try {
            Drive.open<LauncherActivity>(Drive.launcher())
            feed = Drive.follow<MainActivity>().supportFragmentManager.findFragmentByTag("tab0") as ChildRearingFragment
            // The retry text is present and visible in the load view once the failure is shown.
            Drive.until { withText(feed.loadView, "重试")?.isShown == true }
            assertTrue("网络连接失败，请检查网络" in Drive.texts(feed.loadView))
        } finally {
            TestServer.open()
        }
        withText(feed.loadView, "重试")!!.performClick()
        Drive.until { feed.sectionAdapter.itemCount > 0 }
        // A successful retry brings back the refresh view in place of the error.
        assertTrue(feed.refreshView.isShown)
        assertEquals(BannerSection::class.java, sections(feed).first())
    }

    @Test
    fun feedItemsOpenTheirPages() {
        parent("13800070004")
        val feed = feed()
        val h5 = H5Activity::class.java
        val banner = row(feed, BannerSection::class.java)
        val pager = banner.findViewById<BGABanner>(R.id.banner)
        // The page is made current before its item view is clicked.
        pager.setCurrentItem(1)
        pager.getItemView<View>(1).performClick()
        // The click on this banner page starts nothing.
        assertNull(Drive.nextStarted()) // jump_type 0
        pager.setCurrentItem(0)
        opens(pager.getItemView(0), h5, "https://mb.sample.example/#/SinglePage?id=11", "")
        val menu = banner.findViewById<RecyclerView>(R.id.menu)
        opens(menu.getChildAt(0), ChildRearingKnowLedgeActivity::class.java, "https://mb.sample.example/#/information_list", "")
        // The second menu entry opens the course screen for id 1 and sets no `url` or `title`.
        assertEquals(1, opens(menu.getChildAt(1), InitiateLessonActivity::class.java).getIntExtra("id", 0))
        opens(menu.getChildAt(2), h5, "https://mb.sample.example/#/SinglePage?id=13", "")

        val lesson = row(feed, RecommendLessonSection::class.java)
        assertEquals(1, opens(lesson, InitiateLessonActivity::class.java).getIntExtra("id", 0))
        // A click on the title inside the same row opens the lesson detail instead of the course
        // screen.
        assertEquals(11, opens(lesson.findViewById(R.id.lesson_title), LessonDetailActivity::class.java).getIntExtra("lessonId", 0))

        opens(row(feed, TipSection::class.java), h5, "https://mb.sample.example/#/tips_history", "")
        opens(row(feed, TipSection::class.java, 1), h5, "https://mb.sample.example/#/tips?id=3", "")
        opens(row(feed, MenureSection::class.java), h5, "https://mb.sample.example//#/food/index", "宝宝辅食")
        opens(row(feed, MenureSection::class.java, 1).findViewById<RecyclerView>(R.id.recycler).getChildAt(0), h5,
            "https://mb.sample.example//#/food/recipe?id=3", "示例食谱 3（6-36 月龄）")
        opens(row(feed, JpkSection::class.java), h5, "https://mb.sample.example/#/course/list", "精品课程")
        // Row 3 of the quality-course section is the lesson entry.
        opens(row(feed, JpkSection::class.java, 3), h5, "https://mb.sample.example/#/course/detail?jpk_id=2", "示例音频课时 1（免费）")
        opens(row(feed, ExpertPostSection::class.java), h5, "https://mb.sample.example//#/expert/list", "专家分享")
        opens(row(feed, ExpertPostSection::class.java, 2), h5, "https://mb.sample.example//#/expert/detail?id=2", "示例专家文章 2")
        opens(row(feed, PointSection::class.java), ChildRearingKnowLedgeActivity::class.java, "https://mb.sample.example/#/information_list", "")
        opens(row(feed, PointSection::class.java, 2), h5, "https://mb.sample.example/#/information_detail?id=2", "示例育儿要点 2")
    }

    @Test
    fun playingAVideoAsksTheServerForItsUrlAndStartsTheRowsPlayer() {
        // No login: the video rows are tested on the logged-out feed.
        val feed = feed()
        row(feed, RecommendLessonSection::class.java).findViewById<View>(R.id.look_video_view).performClick()
        // The click asks the server for the URL, and the row's own player is handed the returned
        // address.
        Drive.until { row(feed, RecommendLessonSection::class.java).findViewById<CustomJZVideoPlayer>(R.id.jz_video_player).jzDataSource?.currentUrl == "${TestServer.url}media/101.mp4" }
        // The preparing state shows that the player started on that URL.
        assertEquals(Jzvd.STATE_PREPARING, row(feed, RecommendLessonSection::class.java).findViewById<CustomJZVideoPlayer>(R.id.jz_video_player).state)

        row(feed, JpkSection::class.java, 1).findViewById<View>(R.id.get_url_view).performClick()
        Drive.until { row(feed, JpkSection::class.java, 1).findViewById<CustomJZVideoPlayer>(R.id.jz_player).jzDataSource?.currentUrl == "${TestServer.url}media/111.mp4" }
        assertEquals(Jzvd.STATE_PREPARING, row(feed, JpkSection::class.java, 1).findViewById<CustomJZVideoPlayer>(R.id.jz_player).state)
    }

    @Test
    fun tipsSwitchBetweenBabies() {
        // A second child, "Baby2", born two months ago.
        parent("13800070005", 2)
        val feed = feed()
        // The baby button switches the tips to the other child, and the tip row below then shows
        // that child's tips.
        row(feed, TipSection::class.java).findViewById<View>(R.id.baby).performClick()
        Drive.until { "宝宝:Baby2" in Drive.texts(row(feed, TipSection::class.java)) }
        assertTrue("示例锦囊 1：0 月龄起多和宝宝说话" in Drive.texts(row(feed, TipSection::class.java, 1)))
    }

    @Test
    fun scanOpensTheScannerOnlyWithCameraPermissionAndToastsTheScannedText() {
        val feed = feed()
        val scan = feed.requireView().findViewById<View>(R.id.scan)
        scan.performClick()
        // Without the camera permission the click starts nothing.
        assertNull(Drive.nextStarted())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Moves the fake clock two seconds on before the second tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        scan.performClick()
        val intent = Drive.nextStarted()!!
        assertEquals(CaptureActivity::class.java.name, intent.component!!.className)
        // The scanner activity is built from the started intent plus a "result" extra, and its
        // shadow exposes the result code and intent it sets.
        val scanner = shadowOf(Robolectric.buildActivity(CaptureActivity::class.java, Intent(intent).putExtra("result", "K100123")).setup().get())
        // That result is delivered back to the main activity as the answer to the scan intent, and
        // the feed then toasts the scanned text.
        shadowOf(feed.requireActivity()).receiveResult(intent, scanner.resultCode, scanner.resultIntent)
        Drive.until { Drive.toast() == "K100123" }
    }
}
