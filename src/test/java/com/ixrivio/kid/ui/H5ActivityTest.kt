/*
 * Tests H5Activity, which hosts pages in a BridgeWebView. Each screen is opened from the intent
 * that H5Activity(app, url, title, hideNav, landscape) builds. The web view's side is played by
 * hand through its shadow: load callbacks and history entries. Page calls go through Drive.page,
 * and answer reads the reply whose responseId matches the call's id. Logins go through
 * Drive.login. Each login uses its own mobile number, so the server's codes from one test do not
 * collide with another's.
 */
package com.ixrivio.kid.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.View
import android.webkit.WebSettings
import android.view.WindowManager
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.ui.child_rearing.LessonDetailActivity
import com.ixrivio.kid.ui.user.LoginActivity
import com.ixrivio.kid.utilities.H5Url
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

@RunWith(RobolectricTestRunner::class)
class H5ActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        TestServer.url
    }

    /**
     * Drive.open runs the full lifecycle, so the page is resumed before the test acts.
     */
    private fun page(url: String, title: String = "", hideNav: Int = 0, landscape: Int = 0): H5Activity =
        Drive.open(H5Activity(app, url, title, hideNav, landscape))

    /**
     * contentView is the bridge web view's id in H5Activity's layout.
     */
    private fun H5Activity.web(): BridgeWebView = findViewById(R.id.contentView)

    /** The page's answer to its call [id], or null when none came. */
    private fun answer(web: BridgeWebView, id: String): String? =
        Drive.pageReceived(web)?.takeIf { it.optString("responseId") == id }?.getString("responseData")

    @Test
    fun aPageLoadsUnderItsTitleAndAnErrorPageOffersARetryOfTheLastUrl() {
        val url = "https://h5.example/#/about"
        // Built step by step: the first load and the web settings are checked after create and
        // start, before postCreate and resume.
        val controller = Robolectric.buildActivity(H5Activity::class.java, H5Activity(app, url, "关于我们")).create().start()
        val web = controller.get().web()
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        // The user agent must end with "; Android2", and mixed http content is never allowed.
        assertTrue(web.settings.userAgentString.endsWith("; Android2"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        val activity = controller.postCreate(null).resume().visible().get()
        // A loaded page shows only its title, with no loading or error text.
        assertEquals(listOf("关于我们"), Drive.texts(activity.window.decorView))

        // The web view's side of a load whose title says error.
        val client = shadowOf(web).webViewClient
        // onPageStarted shows 加载中...; the received title "Error 502", followed by onPageFinished,
        // replaces it with 加载失败 and a 重试 button.
        client.onPageStarted(web, url, null)
        assertEquals(listOf("关于我们", "加载中..."), Drive.texts(activity.window.decorView))
        shadowOf(web).webChromeClient.onReceivedTitle(web, "Error 502")
        client.onPageFinished(web, url)
        assertEquals(listOf("关于我们", "加载失败", "重试"), Drive.texts(activity.window.decorView))

        // findViewsWithText collects every view whose text contains 重试; single() fails unless
        // there is exactly one.
        val retry = ArrayList<View>().also { activity.window.decorView.findViewsWithText(it, "重试", View.FIND_VIEWS_WITH_TEXT) }
        retry.single().performClick()
        // Retry loads the same url again; a clean start and finish pair then leaves only the
        // title.
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        client.onPageStarted(web, url, null)
        client.onPageFinished(web, url)
        assertEquals(listOf("关于我们"), Drive.texts(activity.window.decorView))
    }

    @Test
    fun backStepsThroughThePagesHistoryThenClosesOnTheEntryPage() {
        val entry = "https://h5.example/#/orders"
        val activity = page(entry, "我的订单")
        val history = shadowOf(activity.web())
        // Two history entries make the detail page current, with the entry page behind it.
        history.pushEntryToHistory(entry)
        history.pushEntryToHistory("https://h5.example/#/order_detail?id=1")

        // The first back goes back in the web history to the entry page and shows the close icon;
        // the second, on the entry page, finishes the screen.
        activity.onBackPressed()
        assertEquals(entry, activity.web().url)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toolbar_left_close_iv).visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aLandscapePageIsFullScreenWithoutItsToolbar() {
        // landscape=1 hides the toolbar even with hideNav=0, and asks for landscape and full
        // screen.
        val activity = page("https://h5.example/#/video", "视频", hideNav = 0, landscape = 1)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun aPageAskingForTheTokenWhileLoggedOutGetsItAfterLoggingIn() {
        // A device's clock is well past LoginActivity's one-second guard against double starts.
        LoginActivity.mHits.fill(0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        val web = page("https://h5.example/#/course/detail?jpk_id=1").web()

        // A getToken call with isLogin "0" while logged out starts LoginActivity and holds its
        // answer back.
        val id = Drive.page(web, "getToken", """{"isLogin":"0"}""")
        assertEquals(LoginActivity::class.java.name, Drive.nextStarted()!!.component!!.className)
        assertNull(answer(web, id))

        Drive.login("13800110001")
        // The held call is answered once the login lands; Drive.until runs the main looper until
        // it comes.
        Drive.until { answer(web, id) != null }
        assertEquals(UserManager.instance.token, JSONObject(answer(web, id)!!).getString("token"))
    }

    @Test
    fun setTokenLogsOutAndThePageThenGetsAnEmptyToken() {
        Drive.login("13800110002")
        val token = UserManager.instance.token
        val web = page("https://h5.example/#/user_info").web()
        val first = Drive.page(web, "getToken", """{"isLogin":"1"}""")
        assertEquals(token, JSONObject(answer(web, first)!!).getString("token"))

        // setToken logs the user out; the next getToken with isLogin "1" answers an empty token
        // and starts no login screen.
        Drive.page(web, "setToken", "{}")
        assertFalse(UserManager.instance.isLoggedIn())
        // The id c2 keeps this answer apart from c1's, since answer matches on responseId.
        val second = Drive.page(web, "getToken", """{"isLogin":"1"}""", "c2")
        assertEquals("", JSONObject(answer(web, second)!!).getString("token"))
        assertNull(Drive.nextStarted())
    }

    @Test
    fun theMinePageReloadsWhenItComesBackUnderAnotherToken() {
        // setup runs the whole lifecycle, yet the menu URL appears only after the looper runs 100
        // ms of posted work.
        val controller = Robolectric.buildActivity(H5Activity::class.java, H5Activity(app, H5Url.H5_MENU5, "")).setup()
        val web = controller.get().web()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(H5Url.H5_MENU5, shadowOf(web).lastLoadedUrl)

        Drive.login("13800110005")
        // After a login changes the token, pause and resume first load about:blank, then load the
        // menu URL again after another 100 ms.
        controller.pause().resume()
        assertEquals("about:blank", shadowOf(web).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(H5Url.H5_MENU5, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun changeBindPhoneStoresTheNewNumberAndCloses() {
        Drive.login("13800110003")
        val activity = page("https://h5.example/#/change_mobile", "手机号绑定")
        // changeBindPhone stores the phone in userInfoResp at once; the toast comes through the
        // looper, and the screen then finishes.
        Drive.page(activity.web(), "changeBindPhone", """{"phone":"13800110013"}""")
        assertEquals("13800110013", UserManager.instance.userInfoResp.mobile)
        Drive.until { Drive.toast() == "更换手机号绑定成功" }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun routerOpensAPageWhoseBackResultIsCalledOnTheFirstPage() {
        val first = page("https://h5.example/#/address_list?type=0", "地址管理")
        // router starts a new H5Activity for a result; hideNav "1" makes that screen hide its
        // toolbar.
        Drive.page(first.web(), "router", """{"url":"https://h5.example/#/address_edit","hideNav":"1"}""")
        val started = shadowOf(first).nextStartedActivityForResult
        val second = Drive.open<H5Activity>(started.intent)
        assertEquals(View.GONE, second.findViewById<View>(R.id.toolbar).visibility)

        // back finishes the second page with a result that names the method and its data.
        Drive.page(second.web(), "back", """{"method":"refreshAddress","data":"{\"id\":7}"}""")
        assertTrue(second.isFinishing)
        // Passing the second's result code and intent to the first, as Android would, makes the
        // first page receive a call to refreshAddress with data {"id":7} as text.
        shadowOf(first).receiveResult(started.intent, shadowOf(second).resultCode, shadowOf(second).resultIntent)
        val call = Drive.pageReceived(first.web())!!
        assertEquals("refreshAddress", call.getString("handlerName"))
        assertEquals("""{"id":7}""", call.getString("data"))
    }

    @Test
    fun routerWithPopCountOneReplacesThePage() {
        val first = page("https://h5.example/#/course/list")
        // With popCount 1 the new page starts as a plain start, not for a result, and the first
        // page finishes; the string "1" under Landscape arrives as the int extra 1.
        Drive.page(first.web(), "router", """{"url":"https://h5.example/#/play","hideNav":"0","Landscape":"1","popCount":1}""")
        val next = Drive.nextStarted()!!
        assertEquals("https://h5.example/#/play", next.getStringExtra("url"))
        assertEquals(1, next.getIntExtra("Landscape", 0))
        assertTrue(first.isFinishing)
    }

    @Test
    fun toLessonDetailOpensTheLessonWithItsIdAndMonth() {
        Drive.login("13800110004")
        // The string id and month become the Int properties of LessonDetailActivity: 12 and 1.
        val web = page("https://h5.example/#/lesson?early_course_lesson_id=12").web()
        Drive.page(web, "toLessonDetail", """{"id":"12","month":"1"}""")
        val lesson = Drive.follow<LessonDetailActivity>()
        assertEquals(12, lesson.lessonId)
        assertEquals(1, lesson.month)
    }

    @Test
    fun toMusicPicksTheAudioOrVideoScreenByTypeAndIsVideo() {
        val web = page("https://h5.example/#/course/detail?jpk_id=2").web()
        // Each call takes exactly one started intent, so every bridge call must start one
        // activity.
        fun opens(data: String): Intent {
            Drive.page(web, "to_music", data)
            return Drive.nextStarted()!!
        }
        // type 2 opens MusicActivity; type 1 with is_video 1 opens LessonTypeTwoVideoActivity with
        // jpkLessonId 3; type 3 opens LessonTypeThreeVideoActivity with groupId 5.
        assertEquals(MusicActivity::class.java.name, opens("""{"type":2,"jpk_id":2,"group_id":5}""").component!!.className)
        val video = opens("""{"type":1,"is_video":1,"jpk_id":2,"jpk_lesson_id":3}""")
        assertEquals(LessonTypeTwoVideoActivity::class.java.name, video.component!!.className)
        assertEquals(3, video.getIntExtra("jpkLessonId", 0))
        val three = opens("""{"type":3,"jpk_id":2,"group_id":5}""")
        assertEquals(LessonTypeThreeVideoActivity::class.java.name, three.component!!.className)
        assertEquals(5, three.getIntExtra("groupId", 0))
    }
}
