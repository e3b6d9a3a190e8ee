/*
 * Shows centered short toasts through one shared Toast whose view is a styled TextView, built once
 * by init from the application context and fetched later with getInstance, which throws
 * ManagerNotInitException before init. showToast re-posts itself to a main-looper Handler when
 * called off the main thread, then sets the text and shows the same Toast.
 */
package com.ixrivio.kid.controllers

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import com.ixrivio.kid.R

class ToastManager private constructor(context: Context) {
    private val toastView: TextView
    private val toast: Toast
    private val handler: Handler

    companion object {
        @Volatile private var instance: ToastManager? = null

        fun init(application: Application): ToastManager {
            // Double-checked locking: the @Volatile field lets callers outside the lock see a
            // finished instance, and later init calls return the first one.
            return instance ?: synchronized(this) {
                instance ?: ToastManager(application.applicationContext).also { instance = it }
            }
        }
        fun getInstance(): ToastManager {
            return instance?: throw ManagerNotInitException("ToastManager not initialized yet!")
        }
    }

    init {
        toastView = TextView(context).also {
            // Converts dp to pixels, rounding to nearest: at density 2.0, 15 dp gives 30.5,
            // truncated to 30 px, and 8.6 dp gives 17.7, truncated to 17 px.
            val horizontalPadding = (15 * context.resources.displayMetrics.density + 0.5f).toInt()
            val verticalPadding = (8.6 * context.resources.displayMetrics.density + 0.5f).toInt()
            it.setBackgroundResource(R.drawable.bg_toast)
            it.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            it.setTextColor(Color.WHITE)
            it.textSize = 15f
        }
        toast = Toast(context).apply {
            view = toastView
            setGravity(Gravity.CENTER, 0, 0)
            duration = Toast.LENGTH_SHORT
        }
        handler = Handler(Looper.getMainLooper())
    }

    fun showToast(string: String) {
        // Toasts must be shown on the main thread
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            // The posted lambda re-enters showToast on the main thread, where it takes the else
            // branch.
            handler.post {
                showToast(string)
            }
        } else {
            toastView.text = string
            toast.show()
        }
    }

    fun cancelToast() {
        toast.cancel()
    }

    fun showDebugToast(string: String) {
    }

}
