package com.ixrivio.kid.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.Toast

/**
 * Context helpers for Java and Kotlin callers; the top-level forms in Helpers.kt and
 * Extensions.kt call these.
 */
object Contexts {
    /** Clicks closer together than this are dropped. */
    private const val THROTTLE_MS = 500L

    /** Posted to the main thread, so any thread may call it. */
    @JvmStatic
    fun showLongToast(context: Context, msg: String?) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context.applicationContext, msg, Toast.LENGTH_LONG).show()
        }
    }

    @JvmStatic
    fun dip(context: Context, value: Float): Int = (value * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = systemDimension(context, "status_bar_height")

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int = systemDimension(context, "navigation_bar_height")

    private fun systemDimension(context: Context, name: String): Int {
        val id = context.resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun setThrottleClickListener(view: View, listener: View.OnClickListener) {
        var last = -THROTTLE_MS
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (now - last >= THROTTLE_MS) {
                last = now
                listener.onClick(it)
            }
        }
    }

    /** Copies text to the clipboard; toasts only when a toast text is given. */
    @JvmStatic
    fun copyString(context: Context, text: String, toast: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        if (toast != null) showLongToast(context, toast)
    }

    @JvmStatic
    fun callPhone(context: Context, phone: String) {
        context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    @JvmStatic
    fun openWX(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage("com.tencent.mm")
        if (intent == null) showLongToast(context, "尚未安装微信客户端") else context.startActivity(intent)
    }
}
