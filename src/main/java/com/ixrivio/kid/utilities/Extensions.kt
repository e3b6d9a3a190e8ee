package com.ixrivio.kid.utilities

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.ixrivio.kid.APP

// Extension forms; the top-level forms of the same names are in Helpers.kt.

fun Context.showLongToast(msg: String?) = Contexts.showLongToast(this, msg)

fun Context.dip(value: Float): Int = Contexts.dip(this, value)

/** dp to px with the app's display density. */
fun Int.getDp(): Int = Contexts.dip(APP.instance(), toFloat())

fun View.setThrottleClickListener(listener: View.OnClickListener) = Contexts.setThrottleClickListener(this, listener)

fun Context.createAlert(msg: String, listener: DialogInterface.OnClickListener): AlertDialog = createAlert(this, msg, listener)

/** Confirm dialog: 确定 runs listener, 取消 only closes it. */
fun Context.createDialog(msg: String, listener: DialogInterface.OnClickListener): AlertDialog =
        createDialog(this, msg, "确定", listener, "取消", null, true)

fun Activity.hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

/**
 * Offers the update in APP.updateResp when its version is above this build's version code (the
 * same test as the settings screen); the download opens in the browser.
 */
fun Activity.processUpdate() {
    val info = APP.updateResp
    if (info != null && info.version > PackageUtil.getVersionCode(this)) {
        val url = if (info.apk_url.isNullOrEmpty()) info.browser_url else info.apk_url
        AlertDialog.Builder(this).setTitle("发现新版本").setMessage(info.desc)
                .setPositiveButton("立即更新") { _, _ -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                .setNegativeButton("取消", null)
                .show()
    } else {
        showLongToast("当前已经是最新版本")
    }
}
