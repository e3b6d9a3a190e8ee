/*
 * Follows a path from the home menu into the early-education course screen and checks its parts in
 * turn: the banner and lesson list, the customer-service bar with its clipboard copy and WeChat
 * dialog, the receive view driven by `EventShowReceiveView` events, the unlock button, and the
 * share board. `close` calls `Drive.closeAll` after the test. The final step swaps
 * `APP.kefuContent` for a second screen and then puts the old value back, so the global setting is
 * shared state that the test must restore.
 */
package com.ixrivio.kid.ui.child_rearing

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixrivio.kid.APP
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.LauncherActivity
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.utilities.EventShowReceiveView
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.TitleToolbar
import com.ttsea.jrxbus2.RxBus2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InitiateLessonActivityTest {
    @Before
    fun server() {
        // Read only for its side effect, before any request.
        TestServer.url
    }

    @After
    fun close() = Drive.closeAll()

    @Test
    fun theHomeMenuOpensTheCourseScreenWithItsBannerServiceBarReceivePageUnlockAndShare() {
        Drive.login("13800080004")
        Drive.addChild("2026-01-01")
        Drive.open<LauncherActivity>(Drive.launcher())
        val main = Drive.follow<MainActivity>()
        Drive.until { withText(main.window.decorView, "早教课程") != null }
        tapText(main.window.decorView, "早教课程")
        val course = Drive.follow<InitiateLessonActivity>()
        // The course screen counts as loaded once its lesson image becomes visible.
        Drive.until { course.findViewById<View>(R.id.lesson_image).visibility == View.VISIBLE }
        assertTrue(course.supportFragmentManager.fragments.any { it is LessonListFragment })
        // The first two texts on screen are the toolbar title and the catalogue label.
        assertEquals(listOf("早教课程", "目录"), Drive.texts(course.window.decorView).take(2))

        // The customer-service bar: the button copies the WeChat id, then offers to open WeChat.
        assertEquals(listOf("示例客服：添加客服微信领取课程", "添加客服"), listOf(R.id.left_text, R.id.right_text).map { course.findViewById<TextView>(it).text.toString() })
        course.findViewById<View>(R.id.right_text).performClick()
        val clipboard = course.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The WeChat id from the service entry is copied to the clipboard.
        assertEquals("sample_kefu", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val alert = Drive.dialogs().last() as AlertDialog
        assertEquals(listOf("示例客服微信号已复制，打开微信添加好友", "打开微信"), Drive.texts(alert.window!!.decorView))
        // With activity checks on, starting an intent that no installed activity handles fails,
        // and the screen answers with the not-installed toast checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Drive.until { Drive.toast() == "检查到您手机没有安装微信，请安装后使用该功能" }

        // The receive page shows and hides as its page asks.
        val received = course.findViewById<View>(R.id.received_layout)
        // Value 1 shows the receive layout and 0 makes it gone, both posted through the global
        // bus.
        RxBus2.getInstance().post(EventShowReceiveView(1))
        Drive.until { received.visibility == View.VISIBLE }
        RxBus2.getInstance().post(EventShowReceiveView(0))
        Drive.until { received.visibility == View.GONE }

        course.findViewById<View>(R.id.unlock).performClick()
        val purchase = Drive.nextStarted()!!
        assertEquals(H5Activity::class.java.name, purchase.component!!.className)
        // The unlock button opens the purchase page in the web screen.
        assertEquals(H5Url.H5_PURCHASE, purchase.getStringExtra("url"))

        // Share loads the share code and its image, then opens the share board.
        course.findViewById<TitleToolbar>(R.id.toolbar).rightImageView.performClick()
        // `shareResp` is set once the share code has loaded.
        Drive.until { course.shareResp != null }
        // Moves the main looper 300 ms of fake time forward, so the share board has been shown
        // before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("分享", "微信好友", "朋友圈"), Drive.texts(Drive.dialogs().last().window!!.decorView).take(3))

        // A service entry without its dialog texts leaves the button's tap with nothing to do.
        val kefu = APP.kefuContent
        // The replacement keeps the bar's text, button label and WeChat id.
        APP.kefuContent = """{"show_text":"示例客服","show_btn_text":"添加客服","kefu_weixin":"sample_kefu"}"""
        // The test makes no assertion here, so this step passes as long as the tap does not throw.
        Drive.open<InitiateLessonActivity>(Intent(course, InitiateLessonActivity::class.java)).findViewById<View>(R.id.right_text).performClick()
        APP.kefuContent = kefu
    }
}
