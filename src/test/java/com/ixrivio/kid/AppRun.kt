package com.ixrivio.kid

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.ixrivio.kid.ui.LauncherActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's run command (`mvn -B test -Dtest=AppRun`; its name keeps it out of the test run):
 * starts the API replacement, launches the app's MAIN/LAUNCHER activity as Android would, follows
 * each activity it starts, prints what each screen shows and saves it as target/run/<n>-<activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
    private var toastsSeen = 0

    @Test
    fun run() {
        println("API replacement at ${TestServer.url} (SMS codes appear below as [sms] lines)")
        var intent: Intent? = Drive.launcher()
        var screen = 0
        while (intent != null) {
            val activity = Drive.open<Activity>(intent)
            Drive.settle(3000)
            show(activity, ++screen)
            intent = Drive.nextStarted()
        }
    }

    private fun show(activity: Activity, screen: Int) {
        val name = activity.javaClass.simpleName
        println("== screen $screen: $name")
        Drive.texts(activity.window.decorView).forEach { println("   $it") }
        Drive.dialogs().forEach { println("   [dialog] " + Drive.texts(it.window!!.decorView).joinToString(" | ")) }
        val toasts = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        toasts.drop(toastsSeen).forEach { println("   [toast] " + Drive.toastText(it)) }
        toastsSeen = toasts.size
        save(activity.window.decorView, File("target/run/$screen-$name.png"))
    }

    private fun save(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved $file")
    }
}
