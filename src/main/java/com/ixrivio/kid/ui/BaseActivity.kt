/*
 * Base activity that, on creation, routes volume keys to the music stream, registers itself with
 * ActivityManager and, when showPlayer is set, overlays a small audio player at the bottom of the
 * window. onDestroy reverses this by unregistering the player and leaving ActivityManager before
 * super runs. Each instance gets its own sessionCode from createReportId.
 */
package com.ixrivio.kid.ui

import android.media.AudioManager
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.ixrivio.kid.controllers.ActivityManager
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.createReportId
import com.ixrivio.kid.widgets.SmallAudioPlayerView
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

abstract class BaseActivity (val showPlayer: Boolean = true, val bottomPadding: Int = 0) : RxAppCompatActivity() {

    val sessionCode: String = createReportId()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        volumeControlStream = AudioManager.STREAM_MUSIC
        ActivityManager.instance.addActivity(this)
        // Runs before subclasses call setContentView, so the player container becomes a later
        // child of the decor view and is drawn over the content.
        showSmallPlayerView()
    }

    private val smallAudioPlayerView: SmallAudioPlayerView by lazy {
        SmallAudioPlayerView(this)
    }

    override fun onDestroy() {
        smallAudioPlayerView.unRegister()
        ActivityManager.instance.removeActivity(this)
        super.onDestroy()
    }

    fun showSmallPlayerView() {
        if (showPlayer) {
            var flRoot = window.decorView as FrameLayout

            var flContainer = FrameLayout(this)
            var lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

            // The bottom padding also clears the navigation bar plus bottomPadding; if dip(15f)
            // gives 45 px and the bar is 48 px, the bottom is 93 px plus bottomPadding.
            flContainer.setPadding(Contexts.dip(this, 15f), Contexts.dip(this, 15f), Contexts.dip(this, 15f),
                Contexts.dip(this, 15f) + Contexts.getNavigationBarHeight(this) + bottomPadding)
            lp.gravity = Gravity.BOTTOM

            flContainer.layoutParams = lp

            flContainer.addView(smallAudioPlayerView)
            flRoot.addView(flContainer, lp)
            smallAudioPlayerView.register()
        }
    }
}
