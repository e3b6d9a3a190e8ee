package com.ixrivio.kid

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import cn.jzvd.JZMediaInterface
import cn.jzvd.JZMediaSystem
import cn.jzvd.Jzvd
import com.hpplay.sdk.source.api.LelinkPlayer
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.service.UserService
import com.ixrivio.kid.ui.LauncherActivity
import com.ixrivio.kid.ui.user.LoginActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * Drives the app as Android would: the main looper runs while the app's requests go to the API
 * replacement on their own threads.
 */
object Drive {
    /** Runs the main looper until [done] holds, failing after [timeoutMs]. */
    fun until(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for [ms] of real time, so pending requests can answer. */
    fun settle(ms: Long = 1500) {
        val end = System.currentTimeMillis() + ms
        until(ms + 1000) { System.currentTimeMillis() >= end }
    }

    /** The intent that starts the app from the home screen. */
    fun launcher(): Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClassName(RuntimeEnvironment.getApplication(), LauncherActivity::class.java.name)

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    private val opened = mutableListOf<ActivityController<*>>()

    /** Creates, starts and resumes the activity an intent names, as Android would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        val cls = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(cls, intent).setup().also { opened += it }.get()
    }

    /**
     * Destroys this test's screens that [open] started, the newest first: screens on the app's bus
     * would otherwise answer the events of later tests.
     */
    fun closeAll() {
        opened.asReversed().filter { it.get().application === RuntimeEnvironment.getApplication() }.forEach { it.destroy() }
        opened.clear()
    }

    /** Waits for the app to start an activity; returns its intent. */
    fun awaitStarted(timeoutMs: Long = 10_000): Intent {
        var intent: Intent? = null
        until(timeoutMs) { nextStarted().also { intent = it } != null }
        return intent!!
    }

    /** Waits for the app to start an activity and opens it. */
    fun <T : Activity> follow(timeoutMs: Long = 10_000): T = open(awaitStarted(timeoutMs))

    /** The texts of the visible TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The text of the app's latest toast. */
    fun toast(): String? = ShadowToast.getLatestToast()?.let(::toastText)

    /** A toast's text: ToastManager shows its own TextView, the others a plain text. */
    fun toastText(toast: Toast): String? = (toast.view as? TextView)?.text?.toString() ?: ReflectionHelpers.getField<CharSequence?>(shadowOf(toast), "text")?.toString()

    /** Logs [mobile] in through the app's own calls, with the code the server made. */
    fun login(mobile: String) {
        UserService.sendCode(mobile, 1).blockingFirst()
        val resp = UserService.mobileLogin(mobile, TestServer.api.lastCode(mobile).toInt()).blockingFirst()
        UserManager.instance.login(resp.data!!)
    }

    /**
     * Lets the next call open the login screen. Its start ignores a call within 1 s of the last
     * (or of boot): the clock restarts at 100 ms each test, the last calls stay.
     */
    fun allowLoginScreen() {
        LoginActivity.mHits.fill(0)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    }

    /** Adds a child born on [birthday] (yyyy-MM-dd) to the logged-in user. */
    fun addChild(birthday: String, name: String = "Baby") {
        UserService.addBaby(UserManager.instance.token, birthday, name = name).blockingFirst()
    }

    /**
     * Plays the page's side of the JsBridge: the page calls the app's [handler] with [data], as a
     * yy:// message through the web view's client; returns the message's callback id.
     */
    fun page(webView: WebView, handler: String, data: String, callbackId: String = "c1"): String {
        val message = JSONObject().put("handlerName", handler).put("data", data).put("callbackId", callbackId)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "yy://" + Uri.encode(message.toString()))
        return callbackId
    }

    /** The last message the app sent to the page (javascript:bridge.receive(<JSON>);), or null. */
    fun pageReceived(webView: WebView): JSONObject? = shadowOf(webView).lastLoadedUrl
        ?.takeIf { it.startsWith("javascript:bridge.receive(") }
        ?.let { JSONObject(it.removePrefix("javascript:bridge.receive(").removeSuffix(");")) }

    /**
     * Does for a JiaoZi player what the screen does on a device: a new player's surface becomes
     * available (the player then prepares; a surface left over from another test is dropped), and
     * once prepared its first video frame renders (the player then plays). The MediaPlayer needs
     * media info for its data source (ShadowMediaPlayer.setMediaInfoProvider).
     */
    fun showVideo(player: Jzvd, timeoutMs: Long = 10_000) {
        if (player.state == Jzvd.STATE_PREPARING) {
            JZMediaInterface.SAVED_SURFACE = null
            player.mediaInterface.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        }
        until(timeoutMs) { player.state == Jzvd.STATE_PREPARED || player.state == Jzvd.STATE_PLAYING }
        if (player.state == Jzvd.STATE_PREPARED) {
            shadowOf((player.mediaInterface as JZMediaSystem).mediaPlayer).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
            until(timeoutMs) { player.state != Jzvd.STATE_PREPARED }
        }
    }

    /** Forgets the casting receivers, the connection and what was cast (they live in statics). */
    fun resetCasting() {
        System.clearProperty(LelinkPlayer.RECEIVERS_SETTING)
        APP.mLelinkHelper.stop()
        APP.mLelinkHelper.connectInfos.clear()
        LelinkPlayer.connected = null
        LelinkPlayer.url = null
        LelinkPlayer.position = 0
        LelinkPlayer.volume = 50
    }
}
