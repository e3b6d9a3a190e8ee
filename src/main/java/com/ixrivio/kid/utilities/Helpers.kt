package com.ixrivio.kid.utilities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

// Top-level forms; the extension forms of the same names are in Extensions.kt (their JVM
// signatures would clash in one file).

fun showLongToast(context: Context, msg: String?) = Contexts.showLongToast(context, msg)

fun dip(context: Context, value: Float): Int = Contexts.dip(context, value)

fun getStatusBarHeight(context: Context): Int = Contexts.getStatusBarHeight(context)

fun copyString(context: Context, text: String, toast: String?) = Contexts.copyString(context, text, toast)

/** One-button alert; the button runs listener. */
fun createAlert(context: Context, msg: String, listener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", listener).create()

/** A null negativeText leaves the second button out. */
fun createDialog(
        context: Context, msg: String,
        positiveText: String, positive: DialogInterface.OnClickListener?,
        negativeText: String?, negative: DialogInterface.OnClickListener?,
        cancelable: Boolean
): AlertDialog = AlertDialog.Builder(context).setMessage(msg)
        .setPositiveButton(positiveText, positive)
        .setNegativeButton(negativeText, negative)
        .setCancelable(cancelable)
        .create()
