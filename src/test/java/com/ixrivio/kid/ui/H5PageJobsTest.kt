/*
 * Each test opens the 成长轨迹 page through H5Activity's intent and keeps its bridge web view. Each
 * test then plays the page's calls through Drive.page, under ids c0 to c3. A call needing
 * permission is first made without it and then again after grant. Pickers and scanners are
 * answered through the activity shadow's started-for-result intents. Uploads are compared with
 * what the API replacement recorded. answerText then waits for the page's reply. Payment tests
 * also listen on the RxBus2 bus, and the share tests read the dialog's texts.
 */
package com.ixrivio.kid.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.utilities.EventPayFailed
import com.ixrivio.kid.utilities.EventPayRefreshOrderStatus
import com.ixrivio.kid.utilities.EventPaySuccess
import com.ixrivio.kid.ui.main.MainActivity
import com.ixrivio.kid.utilities.H5Url
import com.ixrivio.kid.widgets.TitleToolbar
import com.ttsea.jrxbus2.RxBus2
import com.ttsea.jrxbus2.Subscribe
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** The page's media, device, share and payment calls to H5Fragment, played through the bridge. */
@RunWith(RobolectricTestRunner::class)
class H5PageJobsTest {
    /**
     * Read again on each use from Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in open; getImage replaces both page and web with the main screen and its 成长 tab's web
     * view.
     */
    private lateinit var page: Activity
    private lateinit var web: BridgeWebView

    /** Each page opens through H5Activity's own entry. */
    @Before
    fun open() {
        TestServer.url
        page = Drive.open(H5Activity(app, H5Url.H5_GROW_UP, "成长轨迹"))
        web = page.findViewById(R.id.contentView)
    }

    /**
     * The cast holds only while page is still the H5Activity from open.
     */
    private val fragment get() = (page as H5Activity).h5Fragment

    /**
     * Grants through the application's shadow, so later permission checks in the fragment pass.
     */
    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** The page's answer to its call [id], once it comes. */
    private fun answerText(id: String = "c1"): String {
        // Only the last message sent to the page is visible, so a later message would hide this
        // answer; the answer is read as soon as it matches.
        Drive.until { Drive.pageReceived(web)?.optString("responseId") == id }
        return Drive.pageReceived(web)!!.getString("responseData")
    }

    private fun answer(id: String = "c1") = JSONObject(answerText(id))

    /** The texts of the share board, once it shows. */
    private fun board(): List<String> {
        // Waits until the one AlertDialog shows more than three texts, so the board's content has
        // filled in before it is read.
        Drive.until { Drive.dialogs().singleOrNull { it is AlertDialog }?.let { Drive.texts(it.window!!.decorView).size > 3 } == true }
        return Drive.texts(Drive.dialogs().single().window!!.decorView)
    }

    /**
     * Each file holds its own text, so upload bodies can be matched to the files they came from.
     */
    private fun file(name: String) = File(app.cacheDir, name).apply { writeText("content of $name") }

    /** Answers the picker the fragment started with [files]; returns the picker's intent. */
    private fun pick(vararg files: File): Intent {
        // The fragment must already have started a picker, or there is no intent to answer.
        val request = shadowOf(page).nextStartedActivityForResult.intent
        // The first file is the clip's raw URI with an empty label, and later files are added as
        // items; all go back as one RESULT_OK.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0]))
        files.drop(1).forEach { clip.addItem(ClipData.Item(Uri.fromFile(it))) }
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, Intent().apply { clipData = clip })
        return request
    }

    @Test
    fun getImageUploadsTheTwoPickedPicturesAndAnswersTheirUrls() {
        Drive.login("13800120001")
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // Uploads recorded so far, so only this test's uploads are compared.
        val before = TestServer.api.uploads().size
        // From the app's start: the main screen's 成长 tab hosts the page.
        Drive.open<LauncherActivity>(Drive.launcher())
        page = Drive.follow<MainActivity>()
        page.findViewById<View>(R.id.tab_grow_up).performClick()
        // tab1 is the tag under which MainActivity adds the H5Fragment of the 成长 tab.
        web = ((page as MainActivity).supportFragmentManager.findFragmentByTag("tab1") as H5Fragment).contentView

        // count "2" makes the picker allow several files, as the EXTRA_ALLOW_MULTIPLE check shows.
        Drive.page(web, "get_image", """{"count":"2"}""")
        val picker = pick(file("a.png"), file("b.jpg"))

        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        val urls = answer().getJSONArray("image")
        val uploads = TestServer.api.uploads().drop(before)
        // Files upload in pick order, with their names and contents unchanged, and the answered
        // image URLs match the upload URLs in the same order.
        assertEquals(listOf("a.png", "b.jpg"), uploads.map { it.name })
        assertEquals(listOf("content of a.png", "content of b.jpg"), uploads.map { String(it.bytes) })
        assertEquals(uploads.map { it.url }, List(urls.length()) { urls.getString(it) })
        // No dialog is left showing once the answer has come.
        assertTrue(Drive.dialogs().isEmpty())
    }

    @Test
    fun withoutPermissionGetImageToastsAndOpensTheAppSettings() {
        // With neither permission granted, the call shows a toast and opens the app's settings
        // screen.
        Drive.page(web, "get_image", """{"count":"1"}""")

        Drive.until { Drive.toast() == "请授予【存储空间】与【相机】权限" }
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", Drive.nextStarted()!!.action)
    }

    @Test
    fun getFileListUploadsPicturesAndAVideoAndAnswersThemGroupedByDate() {
        Drive.login("13800120002")
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

        Drive.page(web, "getFileList", "{}")
        // Picked in order c.png, w.mp4, d.png: pick positions 0, 1 and 2.
        pick(file("c.png"), file("w.mp4"), file("d.png"))

        val groups = JSONArray(answerText())
        val uploads = TestServer.api.uploads().takeLast(2).map { it.url }
        val files = List(groups.length()) { g ->
            val list = groups.getJSONObject(g).getJSONArray("fileList")
            groups.getJSONObject(g).getString("type") to List(list.length()) { list.getJSONObject(it).getString("number") }
        }
        // Files are grouped by kind: type "0" holds the pictures at numbers 0 and 2, and type "1"
        // holds the video at number 1.
        assertEquals(listOf("0" to listOf("0", "2"), "1" to listOf("1")), files)
        // The last two uploads are the two pictures, in order; the video's file is only checked
        // for being non-empty.
        assertEquals(uploads, (0..1).map { groups.getJSONObject(0).getJSONArray("fileList").getJSONObject(it).getString("file") })
        assertTrue(groups.getJSONObject(1).getJSONArray("fileList").getJSONObject(0).getString("file").isNotEmpty())
    }

    @Test
    fun cancellingTheFilePickerClosesThePage() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        Drive.page(web, "getFileList", "{}")
        // The picker starts through the looper, so the test waits for it before answering.
        Drive.until { shadowOf(page).peekNextStartedActivityForResult() != null }

        // A cancelled picker finishes the page itself.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun getVideoUploadsThroughVodWithTheLoadingDialogAndAnswersItsId() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // A picture picker cancelled before leaves no call behind to take the video.
        Drive.page(web, "get_image", """{"count":"1"}""", "c0")
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        Drive.page(web, "get_video", "{}")
        pick(file("v.mp4"))
        // The loading dialog shows while the video uploads.
        assertTrue(Drive.dialogs().isNotEmpty())

        // The answer carries a vodId made only of digits, and the dialog is gone by the time it
        // comes.
        assertTrue(answer().getString("vodId").matches(Regex("\\d+")))
        assertTrue(Drive.dialogs().isEmpty())

        // A video the uploader cannot read answers an empty id.
        Drive.page(web, "get_video", "{}", "c2")
        // The file is deleted right after the pick result is delivered, so the upload cannot read
        // it.
        pick(file("gone.mp4")).also { File(app.cacheDir, "gone.mp4").delete() }
        assertEquals("", answer("c2").getString("vodId"))
    }

    @Test
    fun saveImageCopiesTheDownloadIntoTheCameraFolderAndAnnouncesIt() {
        val camera = File(app.getExternalFilesDir(Environment.DIRECTORY_DCIM), "camera")
        // The image URL points at the test server's img/save.png.
        Drive.page(web, "save_image", JSONObject().put("img_url", TestServer.url + "img/save.png").toString())
        Drive.settle(1000)
        assertEquals(null to null, camera.listFiles() to Drive.toast()) // nothing saved without the permission

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Drive.page(web, "save_image", JSONObject().put("img_url", TestServer.url + "img/save.png").toString())

        Drive.until { Drive.toast() == "保存成功" }
        val saved = camera.listFiles()!!.single()
        // The saved name is download_ followed by 14 digits and .jpg.
        assertTrue(saved.name.matches(Regex("download_\\d{14}\\.jpg")))
        // Only the first two bytes are compared, the start of the PNG signature.
        assertArrayEquals(byteArrayOf(0x89.toByte(), 'P'.code.toByte()), saved.readBytes().copyOf(2))
        // The last broadcast asks the media scanner to scan the saved file's URI.
        val scan = shadowOf(app).broadcastIntents.last()
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE to Uri.fromFile(saved), scan.action to scan.data)

        // The same call with upload/999 as its address ends in the toast 保存失败.
        Drive.page(web, "save_image", JSONObject().put("img_url", TestServer.url + "upload/999").toString())
        Drive.until { Drive.toast() == "保存失败" }
    }

    @Test
    fun shareImgWaitsForTheStoragePermissionAndAnswersAFailedImage() {
        val img = JSONObject().put("img_url", TestServer.url + "upload/999").put("type", 0).toString()
        Drive.page(web, "share_img", img)
        // Without the storage permission, the page gets no answer at all within a second.
        Drive.settle(1000)
        assertEquals(null, Drive.pageReceived(web)?.opt("responseId"))

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Drive.page(web, "share_img", img, "c2")
        // After the grant, the upload/999 image is answered with success false.
        assertEquals(false, answer("c2").getBoolean("success"))
    }

    @Test
    fun shareOpensTheShareBoardForALinkAndForTheServersShareCode() {
        // A type 2 link share shows the board with 分享, 微信好友 and 朋友圈 as its first texts.
        Drive.page(web, "share", """{"type":2,"url":"https://x.example","img":"i","title":"t","desc":"d"}""")
        assertEquals(listOf("分享", "微信好友", "朋友圈"), board().take(3))
        Drive.dialogs().single().dismiss()

        Drive.login("13800120003")
        Drive.page(web, "share", "{}")
        // With empty data, the fragment first fetches shareResp for the logged-in user; the board
        // is posted later, hence the 300 ms run of the looper.
        Drive.until { fragment.shareResp != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(listOf("分享", "微信好友", "朋友圈"), board().take(3))
        val card = fragment.shareView.findViewById<TextView>(R.id.name).text.toString()
        // The share card's name line is the fetched nickname followed by the fixed recommendation
        // text.
        assertEquals(fragment.shareResp!!.nickname + " 向您推荐贝宝早教盒子", card)
    }

    @Test
    fun setNavTypeOneShowsTheRightTextWhoseTapCallsThePageAndTypeZeroHidesIt() {
        val toolbar = page.findViewById<TitleToolbar>(R.id.toolbar)
        // type 1 sets the title and shows data as the toolbar's right-hand text.
        Drive.page(web, "setNav", """{"title":"记录","method":"onSave","type":1,"data":"保存"}""")
        assertEquals(listOf("记录", "保存"), Drive.texts(toolbar))

        toolbar.rightTextView.performClick()
        // Tapping that text sends the call named by method to the page.
        assertEquals("onSave", Drive.pageReceived(web)!!.getString("handlerName"))

        // type 0 hides the right-hand text again.
        Drive.page(web, "setNav", """{"method":"onSave","type":0}""")
        assertEquals(View.GONE, toolbar.rightTextView.visibility)
    }

    @Test
    fun deviceCallsDialCopyAndAnswerTheVersionAndPushId() {
        Drive.page(web, "call", """{"mobile":"13800120009"}""")
        // call starts a dial screen for tel: plus the mobile number.
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:13800120009"), Drive.nextStarted()!!.let { it.action to it.data })

        Drive.page(web, "email", """{"email":"kid@example.com"}""")
        // email copies the address to the clipboard and confirms with a toast.
        Drive.until { Drive.toast() == "内容已复制到剪贴板" }
        assertEquals("kid@example.com", app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())

        Drive.page(web, "get_version", "{}", "c2")
        // The answered version equals the package's versionCode.
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionCode, answer("c2").getInt("version"))
        Drive.page(web, "getJPushId", "{}", "c3")
        assertTrue(answer("c3").getString("jpush_id").isNotEmpty())

        Drive.page(web, "open_WX", "{}")
        // open_WX, like WeChat pay, only toasts when WeChat is not installed.
        Drive.until { Drive.toast() == "尚未安装微信客户端" }
    }

    @Test
    fun getLocationAnswersCoordinatesWithPermissionAndARefusalWithout() {
        Drive.page(web, "get_location", "{}")
        // Without the location permissions, the answer is exactly {"success":2}.
        assertEquals("{\"success\":2}", answer().toString())

        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A last-known gps location lets the second call answer success 0 with its coordinates.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation("gps",
            Location("gps").apply { latitude = 31.2; longitude = 121.5; time = 1 })
        Drive.page(web, "get_location", "{}", "c2")
        val located = answer("c2")
        assertEquals(listOf(0.0, 31.2, 121.5), listOf("success", "latitude", "longitude").map { located.getDouble(it) })
    }

    @Test
    fun scanQrCodeAnswersTheScannedTextOrNothingWhenRefusedAndAnHttpScanOpensAPage() {
        Drive.page(web, "scanQrCode", "{}")
        // Without the camera permission, the answer is an empty scan_content and no scanner
        // starts.
        assertEquals("", answer().getString("scan_content"))

        grant(Manifest.permission.CAMERA)
        Drive.page(web, "scanQrCode", "{}", "c2")
        // With the permission, the scanner is started for a result, and the "result" extra comes
        // back as scan_content.
        val scan = shadowOf(page).nextStartedActivityForResult.intent
        shadowOf(page).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("result", "KID-42"))
        assertEquals("KID-42", answer("c2").getString("scan_content"))

        // The app's own page opens with the bridge, any other address in the browser.
        fun opened(url: String): Intent {
            // Each call starts the scanner, answers it with url and returns the activity the page
            // then starts.
            Drive.page(web, "scanQrCode_toWeb", "{}")
            val toWeb = shadowOf(page).nextStartedActivityForResult.intent
            shadowOf(page).receiveResult(toWeb, Activity.RESULT_OK, Intent().putExtra("result", url))
            return Drive.nextStarted()!!
        }
        // An address under H5BaseUrl opens H5Activity with that url; any other address gets an
        // ACTION_VIEW intent with the address as its data.
        val own = opened(H5Url.H5BaseUrl + "#/x")
        assertEquals(H5Activity::class.java.name to H5Url.H5BaseUrl + "#/x", own.component!!.className to own.getStringExtra("url"))
        val other = opened("https://h5.example/#/x")
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://h5.example/#/x"), other.action to other.data)
    }

    /** Collects the events posted on the app's bus while a payment runs. */
    class Events {
        /**
         * Every event posted while registered is added here, in posting order.
         */
        val got = mutableListOf<Any>()

        @Subscribe
        fun on(event: Any) {
            got.add(event)
        }
    }

    /**
     * Makes an Alipay call (type 0) with pay_params and waits for the page's answer; returns the
     * events along with it.
     */
    private fun alipay(): Pair<Events, JSONObject> {
        val events = Events()
        RxBus2.getInstance().register(events)
        try {
            Drive.page(web, "pay", """{"type":0,"data":"{\"pay_params\":\"order=1\"}"}""")
            return events to answer()
        } finally {
            // Unregistered in finally, so a failed wait leaves no listener on the shared bus for
            // later tests.
            RxBus2.getInstance().unRegister(events)
        }
    }

    @Test
    fun alipayEndsUnpaid() {
        val (events, answer) = alipay()

        // With resultStatus left as it is, the page gets success 3, and the bus gets the
        // refresh-order-status event and then the failed event.
        assertEquals(3, answer.getInt("success"))
        assertEquals(listOf(EventPayRefreshOrderStatus, EventPayFailed), events.got)
        Drive.until { Drive.toast() == "支付失败" }

        // Order data without its pay_params fails at once.
        Drive.page(web, "pay", """{"type":0,"data":"{}"}""")
        Drive.until { Drive.toast() == "支付出现异常" }
    }

    @Test
    fun alipayPaidAnswersSuccess() {
        // PayTask's result status is a static field, so the fake result is set before the call.
        ReflectionHelpers.setStaticField(PayTask::class.java, "resultStatus", "9000")
        try {
            val (events, answer) = alipay()
            // With resultStatus "9000", the page gets success 1 and the bus gets only the success
            // event.
            assertEquals(1, answer.getInt("success"))
            assertEquals(listOf(EventPaySuccess), events.got)
            Drive.until { Drive.toast() == "支付成功" }
        } finally {
            // Put back in finally, since the static field outlives this test.
            ReflectionHelpers.setStaticField(PayTask::class.java, "resultStatus", "6001")
        }
    }

    @Test
    fun weChatPayWithoutWeChatSaysSo() {
        // type 1 is WeChat pay; without WeChat installed it only shows the toast.
        Drive.page(web, "pay", """{"type":1,"data":"{}"}""")
        Drive.until { Drive.toast() == "尚未安装微信客户端" }
    }
}
