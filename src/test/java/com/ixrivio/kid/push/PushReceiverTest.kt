/*
 * Checks what a tapped JPush notification opens. opened sends the notification-opened broadcast to
 * the app's own package with the extra JSON and then runs the main looper so the receiver acts.
 * started then drains every activity start. When page_url is valid, both MainActivity and
 * H5Activity start and the url is passed on. When the extra is cut short, only MainActivity
 * starts.
 */
package com.ixrivio.kid.push

import android.content.Intent
import android.os.Looper
import com.ixrivio.kid.Drive
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        TestServer.url
    }

    /** JPush's broadcast for a tapped notification, carrying [extra] as its extra JSON. */
    private fun opened(extra: String) {
        // setPackage and the package category keep the broadcast to the app's own receivers.
        app.sendBroadcast(Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.packageName)
            .setPackage(app.packageName).putExtra("cn.jpush.android.EXTRA", extra))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * generateSequence stops at the first null, so this drains every queued start and leaves none
     * for a later call.
     */
    private fun started(): List<Intent> = generateSequence { Drive.nextStarted() }.toList()

    @Test
    fun aNotificationWithAPageUrlOpensThePageOverTheMainScreen() {
        opened("""{"page_url":"https://h5.example/#/coupon"}""")
        val intents = started()
        assertEquals(setOf(MainActivity::class.java.name, H5Activity::class.java.name), intents.map { it.component!!.className }.toSet())
        assertEquals("https://h5.example/#/coupon", intents.single { it.component!!.className == H5Activity::class.java.name }.getStringExtra("url"))
    }

    @Test
    fun aNotificationWithAMalformedExtraOpensTheMainScreenAlone() {
        opened("""{"page_url":""")
        assertEquals(listOf(MainActivity::class.java.name), started().map { it.component!!.className })
    }
}
