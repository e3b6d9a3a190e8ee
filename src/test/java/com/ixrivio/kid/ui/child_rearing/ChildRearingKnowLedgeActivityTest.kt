/*
 * Checks how the parenting-knowledge screen is started from the main screen. Logged out, its
 * `start` opens the login screen instead. Logged in with a ten-month-old child, the toolbar title
 * shows the child's age group, and its drop-down menu lists six groups. Picking one group renames
 * the title and sends the choice to the web content through a JavaScript bridge call.
 */
package com.ixrivio.kid.ui.child_rearing

import android.content.Intent
import android.widget.ListView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.ui.user.LoginActivity
import com.ixrivio.kid.widgets.dropDownMenu.DropMenuBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ChildRearingKnowLedgeActivityTest {
    /**
     * The application from Robolectric's runtime, used as the context and for shadow lookups.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The app's main screen, as the launcher starts it. */
    private fun main() = Drive.open<MainActivity>(Intent(app, MainActivity::class.java))

    @Before
    fun server() {
        // Read only for its side effect, before any request.
        TestServer.url
    }

    @Test
    fun loggedOutTheLoginOpensInstead() {
        val main = main()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1)) // past LoginActivity's guard against double starts
        // Started with no user logged in.
        ChildRearingKnowLedgeActivity.start(main)
        assertEquals(LoginActivity::class.java.name, Drive.nextStarted()!!.component!!.className)
    }

    @Test
    fun theTitleShowsTheAgeGroupOfA10MonthBabyAndAPickGoesToThePage() {
        Drive.login("13800070011")
        // A child born ten months ago falls in the "7~12个月" group.
        Drive.addChild(LocalDate.now().minusMonths(10).toString())
        ChildRearingKnowLedgeActivity.start(main())
        val page = Drive.follow<ChildRearingKnowLedgeActivity>()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.container) as ChildRearingKnowLedgeFragment
        val title = fragment.toolbar.titleTextView
        // The title is filled in asynchronously, so the test waits for it.
        Drive.until { title.text.isNotEmpty() }
        assertEquals("7~12个月", title.text.toString())

        title.performClick()
        // The title click shows the menu in a popup window, which is taken from the application's
        // shadow.
        val popup = shadowOf(app).latestPopupWindow
        val list = popup.contentView.findViewById<ListView>(R.id.lv_menu)
        assertEquals(listOf("1个月", "2~6个月", "7~12个月", "1岁~1岁半", "1岁半~2岁", "2岁~3岁"),
            (0 until list.adapter.count).map { (list.adapter.getItem(it) as DropMenuBean).text })
        // Picking list position 4 selects the fifth group.
        list.performItemClick(null, 4, 4)
        assertEquals("1岁半~2岁", title.text.toString())
        // The choice reaches the page as a `selectResult` bridge message whose data is "5", one
        // more than the list position 4.
        assertEquals("javascript:bridge.receive({\"handlerName\":\"selectResult\",\"data\":\"{\\\"data\\\":\\\"5\\\"}\"});",
            shadowOf(fragment.contentView).lastLoadedUrl)
    }
}
