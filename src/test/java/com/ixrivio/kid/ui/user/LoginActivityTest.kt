/*
 * Tests of phone login. needToLogin() raises the login screen, agree() accepts the agreement
 * dialog, and phoneScreen() opens the phone screen and reads its private binding by reflection.
 * After a correct code, the user lands on the main screen, plus the add-baby H5 page when there is
 * no child. A bad number or code gets its own toast. Once agreed, the agreement is not asked
 * again, and its link opens the local page. Without WeChat, both WeChat login and binding ask to
 * install it. started() drains every recorded start, so assertions see only what the step under
 * test launched.
 */
package com.ixrivio.kid.ui.user

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.databinding.ActivityPhoneBindBinding
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.utilities.H5Url
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        TestServer.url
    }

    /** The login screen as a job that needs a token opens it. */
    private fun needToLogin(): LoginActivity {
        Drive.allowLoginScreen()
        // needToLogin must report true when no token is held; Drive.follow then picks up the
        // LoginActivity it launched.
        assertTrue(UserManager.instance.needToLogin(app))
        return Drive.follow()
    }

    /**
     * single() fails unless exactly one dialog is open, namely the agreement.
     */
    private fun agree() = (Drive.dialogs().single() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    private fun phoneScreen(login: LoginActivity): ActivityPhoneBindBinding {
        login.findViewById<View>(R.id.phone_login).performClick()
        return ReflectionHelpers.getField(Drive.follow<BindOrLoginPhoneActivity>(), "binding")
    }

    /**
     * The sequence ends at the first null, so it drains every intent started so far.
     */
    private fun started(): List<Intent> = generateSequence { Drive.nextStarted() }.toList()

    @Test
    fun theServersCodeLogsInAndOpensTheMainScreenWithTheAddBabyPage() {
        val mobile = "13800060001"
        val login = needToLogin()
        agree()
        val phone = phoneScreen(login)
        phone.phoneEt.setText(mobile)
        phone.getCodeBtn.performClick()
        Drive.until { Drive.toast() == "验证码已发送" }
        // After sending, the button shows a 60-second countdown.
        assertEquals("60秒", phone.getCodeBtn.text.toString())

        // The code is read from the server's record of the last code sent to this number.
        phone.codeEt.setText(TestServer.api.lastCode(mobile))
        phone.button.performClick()
        Drive.until { UserManager.instance.isLoggedIn() && Drive.toast() == "登录成功" }
        assertTrue(login.isFinishing)
        val intents = started()
        // Both screens are compared as a set, so their start order is not checked.
        assertEquals(setOf(MainActivity::class.java.name, H5Activity::class.java.name), intents.map { it.component!!.className }.toSet())
        assertEquals(H5Url.H5_ADD_BABY, intents.single { it.component!!.className == H5Activity::class.java.name }.getStringExtra("url"))
    }

    @Test
    fun aWrongCodeIsRefusedAndMistypedFieldsGetTheirToasts() {
        val mobile = "13800060002"
        val phone = phoneScreen(needToLogin().also { agree() })
        // A ten-digit number is rejected before any code is requested.
        phone.phoneEt.setText("1380006000")
        phone.getCodeBtn.performClick()
        Drive.until { Drive.toast() == "手机号填写不正确" }
        phone.button.performClick()
        Drive.until { Drive.toast() == "手机号或验证码输入错误" }

        phone.phoneEt.setText(mobile)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        phone.getCodeBtn.performClick()
        Drive.until { Drive.toast() == "验证码已发送" }
        phone.button.performClick()
        Drive.until { Drive.toast() == "手机号或验证码输入错误" }

        val code = TestServer.api.lastCode(mobile)!!
        // Picks a six-digit code that is certainly different from the one sent.
        phone.codeEt.setText(if (code == "100000") "100001" else "100000")
        phone.button.performClick()
        Drive.until { Drive.toast() == "验证码错误" }
        assertFalse(UserManager.instance.isLoggedIn())
        assertTrue(started().isEmpty())
    }

    @Test
    fun aUserWithAChildGoesStraightToTheMainScreen() {
        val mobile = "13800060003"
        Drive.login(mobile)
        Drive.addChild("2024-01-01")
        // Clearing the token makes needToLogin true for an existing user who has a child.
        UserManager.instance.token = ""
        val phone = phoneScreen(needToLogin().also { agree() })
        phone.phoneEt.setText(mobile)
        phone.getCodeBtn.performClick()
        Drive.until { TestServer.api.lastCode(mobile) != null }
        phone.codeEt.setText(TestServer.api.lastCode(mobile))
        phone.button.performClick()
        Drive.until { UserManager.instance.isLoggedIn() }
        // Settling lets any further starts happen before the test asserts that only MainActivity
        // was started.
        Drive.settle(100)
        assertEquals(listOf(MainActivity::class.java.name), started().map { it.component!!.className })
    }

    @Test
    fun theAgreementIsAskedUntilAgreedAndLinksThePrivacyPage() {
        val login = needToLogin()
        agree()
        // Waits until the agreement flag is stored and the dialog is gone.
        Drive.until { UserManager.instance.agreedServices && Drive.dialogs().isEmpty() }
        login.findViewById<View>(R.id.tv_services).performClick()
        assertEquals("file:///android_asset/xieyi.html", Drive.nextStarted()!!.getStringExtra("url"))

        // A new login screen opens with no dialog because the agreement is already stored.
        Drive.open<LoginActivity>(Intent(app, LoginActivity::class.java))
        assertTrue(Drive.dialogs().isEmpty())
    }

    @Test
    fun withoutWeChatInstalledLoginAndBindingAskToInstallIt() {
        val login = needToLogin()
        agree()
        // The test environment has no WeChat installed, so the tap only toasts and opens no
        // dialog.
        login.findViewById<View>(R.id.wechat_login).performClick()
        Drive.until { Drive.toast() == "请先安装微信客户端" }
        assertTrue(Drive.dialogs().isEmpty())

        Drive.login("13800060004")
        val setting = Drive.open<SettingActivity>(Intent(app, SettingActivity::class.java))
        // Resetting clears the earlier identical toast, so the next wait sees the settings
        // screen's own toast.
        ShadowToast.reset()
        setting.findViewById<View>(R.id.bind_wechat).performClick()
        Drive.until { Drive.toast() == "请先安装微信客户端" }
    }
}
