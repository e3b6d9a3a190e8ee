/*
 * Tests of the settings screen. The first opens settings from the mine tab, checks the masked
 * mobile number, the unbound state and the version text, and checks the H5 page each row opens.
 * The second starts from the launcher and goes through the login that the mine tab asks for. It
 * then opens settings with the main screen stopped and its state saved, logs out, and restarts the
 * main screen. On restart the feed tab must show and the mine tab must ask for login again.
 */
package com.ixrivio.kid.ui.user

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.databinding.FragmentMineBinding
import com.ixrivio.kid.ui.LauncherActivity
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.utilities.H5Url
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Before
    fun server() {
        TestServer.url
    }

    @Test
    fun settingsShowTheAccountAndOpenTheirPages() {
        Drive.login("13800062001")
        val main = Drive.open<MainActivity>(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))
        main.findViewById<View>(R.id.tab_mine).performClick()
        // Waits for the user info load that fills in the mobile number.
        Drive.until { UserManager.instance.userInfoResp.mobile.isNotEmpty() }
        // Drains the starts made by opening the main screen, so the next nextStarted() returns
        // what settings launches.
        generateSequence { Drive.nextStarted() }.toList()
        main.findViewById<View>(R.id.setting).performClick()
        val setting = Drive.follow<SettingActivity>()

        val texts = Drive.texts(setting.window.decorView)
        // The failure message lists every text shown, so a mismatch can be read off it.
        assertTrue(texts.toString(), texts.containsAll(listOf("138****2001", "未绑定", "(3.3.7)")))
        val rows = mapOf(R.id.bind_phone to (H5Url.H5_CHANGE_PHONE to "手机号绑定"),
            R.id.about_me to (H5Url.H5_ABOUT_US to "关于我们"), R.id.address_manager to (H5Url.H5_ADDRESS_LIST to "地址管理"))
        rows.forEach { (id, page) ->
            setting.findViewById<View>(id).performClick()
            assertEquals(page, Drive.nextStarted()!!.let { it.getStringExtra("url") to it.getStringExtra("title") })
        }
    }

    @Test
    fun loggingOutLeavesTheMineTabWhichThenAsksForALoginAgain() {
        Drive.open<LauncherActivity>(Drive.launcher())
        // The main screen is built from the intent that the launcher started.
        val screen = Robolectric.buildActivity(MainActivity::class.java, Drive.awaitStarted()).setup()
        val main = screen.get()
        // tab0 is the feed fragment and tab3 the mine fragment.
        val (feed, mine) = listOf("tab0", "tab3").map { main.supportFragmentManager.findFragmentByTag(it)!! }
        Drive.allowLoginScreen()
        main.findViewById<View>(R.id.tab_mine).performClick()
        val login = Drive.follow<LoginActivity>()
        // While login is showing, the mine tab stays hidden.
        assertTrue(mine.isHidden)

        Drive.login("13800062002")
        Drive.addChild("2024-01-01", "Ann")
        // Logging in and adding a child lets the login screen finish.
        Drive.until { login.isFinishing }
        main.findViewById<View>(R.id.tab_mine).performClick()
        val binding: FragmentMineBinding = ReflectionHelpers.getField(mine, "binding")
        Drive.until { binding.name.text.toString() == "用户2002" && binding.childLayout.isShown }
        generateSequence { Drive.nextStarted() }.toList()
        binding.setting.performClick()
        val setting = Drive.follow<SettingActivity>()
        // The main screen is paused, stopped and saved, as it would be under settings, so the
        // effect of logging out shows on restart.
        screen.pause().stop().saveInstanceState(Bundle())

        setting.findViewById<View>(R.id.logout).performClick()
        val dialog = Drive.dialogs().filterIsInstance<AlertDialog>().single()
        assertEquals(listOf("确定注销当前用户吗？", "取消", "确定"), Drive.texts(dialog.window!!.decorView))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Drive.until { setting.isFinishing }
        assertFalse(UserManager.instance.isLoggedIn())
        // Logging out clears the cached mobile number to empty.
        assertEquals("", UserManager.instance.userInfoResp.mobile)
        screen.restart().resume()
        // After restart, the feed tab shows and mine stays hidden.
        assertTrue(mine.isHidden && !feed.isHidden)

        Drive.allowLoginScreen()
        main.findViewById<View>(R.id.tab_mine).performClick()
        // Tapping mine while logged out starts login again and leaves mine hidden.
        assertEquals(LoginActivity::class.java.name, Drive.nextStarted()!!.component!!.className)
        assertTrue(mine.isHidden)
    }
}
