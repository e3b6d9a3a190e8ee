/*
 * Tests the cast screen, LeLinkActivity. The LelinkPlayer receiver list is set through a system
 * property, and results are read from LelinkPlayer's static members and from the activity's
 * result. open() calls the screen's static start from a throwaway host activity, then builds the
 * real screen from the intent that start() issued. It stores the controller in screen, which
 * close() destroys after each test before calling Drive.resetCasting.
 */
package com.ixrivio.kid.ui

import android.Manifest
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.hpplay.sdk.source.api.LelinkPlayer
import com.ixrivio.kid.Drive
import com.ixrivio.kid.R
import com.ixrivio.kid.TestServer
import com.ixrivio.kid.widgets.TitleToolbar
import io.github.xudaojie.qrcodelib.CaptureActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LeLinkActivityTest {
    /**
     * This is lateinit and only assigned by open(). Each test must call open(), or close() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var screen: ActivityController<LeLinkActivity>

    @Before
    fun server() {
        TestServer.url
    }

    @After
    fun close() {
        screen.destroy()
        Drive.resetCasting()
    }

    /** Opens the cast screen for a video as the H5 page's projection call does. */
    private fun open(): LeLinkActivity {
        // The host Activity exists only to call start(). The 30 is the start position that the
        // cast later reports as LelinkPlayer.position.
        LeLinkActivity.start(Robolectric.buildActivity(Activity::class.java).setup().get(), "https://v.example/lesson.mp4", 30)
        // The screen is built from the intent start() issued, so it gets exactly the extras
        // start() put there.
        screen = Robolectric.buildActivity(LeLinkActivity::class.java, Drive.nextStarted()).setup()
        return screen.get()
    }

    @Test
    fun tappingTheFoundReceiverPlaysTheVideoThereAndReturnsItsName() {
        // The receiver list below is expected to show exactly this one name.
        System.setProperty(LelinkPlayer.RECEIVERS_SETTING, "客厅电视")
        val activity = open()
        val receivers = activity.findViewById<RecyclerView>(R.id.recycler)
        Drive.until { Drive.texts(receivers) == listOf("客厅电视") }
        assertFalse(activity.findViewById<View>(R.id.loadingView).isShown)

        receivers.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking a receiver finishes the screen with RESULT_OK and returns the receiver's name
        // under "deviceName".
        Drive.until { activity.isFinishing }
        assertEquals("投屏成功", Drive.toast())
        assertEquals("客厅电视", LelinkPlayer.connected.name)
        assertEquals("https://v.example/lesson.mp4", LelinkPlayer.url)
        assertEquals(30, LelinkPlayer.position)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("客厅电视", shadowOf(activity).resultIntent.getStringExtra("deviceName"))
    }

    @Test
    fun withNoReceiverItSaysSoAndOffersTheHelpPageAndAScanWithTheCamera() {
        val activity = open()
        // This test sets no receivers, so the search should end with the no-device toast and an
        // empty list, and the result stays RESULT_CANCELED.
        Drive.until { Drive.toast() == "未搜索到能投屏的设备" }
        assertEquals(emptyList<String>(), Drive.texts(activity.findViewById(R.id.recycler)))
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)

        activity.findViewById<View>(R.id.cannotFound).performClick()
        // The cannotFound link opens a page whose "url" extra is this fixed guide address.
        assertEquals("http://cdn.hpplay.com.cn/h5/app/guide.html?v=100", Drive.nextStarted()!!.getStringExtra("url"))

        // The scan button opens the scanner only once the camera is allowed.
        val scan = activity.findViewById<TitleToolbar>(R.id.toolbar).rightImageView
        scan.performClick()
        // After the first tap settles, nothing may have started while CAMERA is still denied.
        Drive.settle(300)
        assertNull(Drive.nextStarted())
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The second tap comes one second of clock time after the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        scan.performClick()
        // Once the permission is granted, the tap starts the qrcodelib CaptureActivity.
        assertEquals(CaptureActivity::class.java.name, Drive.awaitStarted().component!!.className)
    }
}
