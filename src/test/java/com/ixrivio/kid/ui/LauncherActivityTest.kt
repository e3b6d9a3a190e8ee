/*
 * Robolectric tests that start LauncherActivity against TestServer and check that it hands off to
 * MainActivity. They cover three cases: server config flags reaching APP, a VIEW deep link passed
 * on to the next screen, and a launch with the server closed. Reading TestServer.url runs before
 * each test. The recipe flag is reset after each test. The server-down test reopens the server in
 * its finally block, so later tests get a live server even when an assertion fails.
 */
package com.ixrivio.kid.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.ixrivio.kid.APP
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.child_rearing.ChildRearingFragment
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.ui.user.LoginActivity
import com.ixrivio.kid.ui.user.MineFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {
    @Before
    fun server() {
        // The value is discarded, so this line is here only for what evaluating TestServer.url
        // does before each test.
        TestServer.url
    }

    @After
    fun defaults() {
        // Puts the "recipe" part back to "0" after every test, so the "1" set by the first test
        // does not stay on the shared TestServer.
        TestServer.api.setConfig("app_home_page_hidden_part", "recipe", "0", null)
    }

    @Test
    fun launchStoresTheServerFlagsAndOpensTheMainScreen() {
        // With "recipe" hidden set to "1", the launch should leave APP.isShowRecipe false.
        TestServer.api.setConfig("app_home_page_hidden_part", "recipe", "1", null)
        Drive.open<LauncherActivity>(Drive.launcher())

        val main = Drive.follow<MainActivity>()
        assertTrue(APP.isShowJpk)
        assertFalse(APP.isShowRecipe)
        assertTrue(APP.kefuContent.isNotEmpty())
        // "tab0" is the first tab's fragment tag, and the main screen is expected to open on
        // ChildRearingFragment.
        assertTrue(main.supportFragmentManager.findFragmentByTag("tab0") is ChildRearingFragment)
    }

    @Test
    fun aDeepLinkOpensItsPageOverTheMainScreen() {
        val link = "https://h5.example/#/course/index?id=3"
        Drive.open<LauncherActivity>(Drive.launcher().setAction(Intent.ACTION_VIEW).setData(Uri.parse(link)))

        Drive.follow<MainActivity>()
        // The deep link is passed on unchanged as the "url" extra of the activity started after
        // MainActivity.
        assertEquals(link, Drive.nextStarted()!!.getStringExtra("url"))
    }

    @Test
    fun withTheServerDownTheMainScreenStillOpensAndItsTabsSwitch() {
        // The close sits inside the try, so the finally reopens the server whatever happens below.
        TestServer.close()
        try {
            Drive.open<LauncherActivity>(Drive.launcher())
            val main = Drive.follow<MainActivity>()
            val fragments = (0..3).map { main.supportFragmentManager.findFragmentByTag("tab$it")!! }
            // At start only tab0 is visible, and tabs 1 to 3 are hidden.
            assertEquals(listOf(false, true, true, true), fragments.map { it.isHidden })

            main.findViewById<View>(R.id.tab_social).performClick()
            // Tapping tab_social shows the fragment at index 2 and hides the other three.
            assertEquals(listOf(true, true, false, true), fragments.map { it.isHidden })
            Drive.allowLoginScreen()
            main.findViewById<View>(R.id.tab_mine).performClick()
            assertTrue(fragments[3] is MineFragment)
            assertEquals(LoginActivity::class.java.name, Drive.nextStarted()!!.component!!.className)
            // The tab_mine tap starts LoginActivity instead of switching tabs, so visibility is
            // unchanged from the social tap.
            assertEquals(listOf(true, true, false, true), fragments.map { it.isHidden })
        } finally {
            TestServer.open()
        }
    }
}
