/*
 * Receives JPush broadcasts, logs each one with its extras, and acts only when the user opens a
 * notification. onReceive branches on the intent action: registration, custom message,
 * notification-received and rich push callbacks are only logged. An opened notification hands its
 * extras to openNotification. That method reads page_url from the JSON extra and launches
 * H5Activity on top of MainActivity, or MainActivity alone if anything fails. Exceptions in
 * onReceive are caught and printed, so they do not escape the receiver.
 */
package com.ixrivio.kid.push

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.ixrivio.kid.ui.H5Activity
import com.ixrivio.kid.ui.main.MainActivity
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject

class PushReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = PushReceiver::class.java.simpleName
        /**
         * Builds a log string of every bundle entry. It reads the notification id as an Int and
         * the connection flag as a Boolean, and expands the JSON extra into one line per key. A
         * null bundle gives an empty string.
         */
        private fun printBundle(bundle: Bundle?): String {
            val sb = StringBuilder()
            if (bundle != null) {
                for (key in bundle.keySet()) {
                    if (key == "cn.jpush.android.NOTIFICATION_ID") {
                        sb.append("\nkey:" + key + ", value:" + bundle.getInt(key))
                    } else if (key == "cn.jpush.android.CONNECTION_CHANGE") {
                        sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key))
                    } else if (key == "cn.jpush.android.EXTRA") {
                        if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                            Logger.i("This message has no Extra data")
                            // An empty extra is logged and skipped, so nothing is appended for it.
                            continue
                        }
                        try {
                            val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                            val it = json.keys()
                            while (it.hasNext()) {
                                val myKey = it.next()
                                sb.append("\nkey:" + key + ", value: [" +
                                        myKey + " - " + json.optString(myKey) + "]")
                            }
                        } catch (e: JSONException) {
                            Logger.e("Get message extra JSON error!")
                        }
                    } else {
                        // Other keys are read with the untyped get, so any value type prints
                        // through its toString.
                        sb.append("\nkey:" + key + ", value:" + bundle.get(key))
                    }
                }
            }
            return sb.toString()
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            var bundle = intent.extras
            Logger.d("[MyReceiver] onReceive - " + intent.action + ", extras: " + printBundle(bundle))

            if ("cn.jpush.android.intent.REGISTRATION" == intent.action) {
                // Here and in the branches below, !! throws if the bundle or value is missing; the
                // outer catch absorbs it and only prints the trace.
                var regId = bundle!!.getString("cn.jpush.android.REGISTRATION_ID")!!
                Logger.d("[MyReceiver] 接收Registration Id : " + regId)

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED" == intent.action) {
                Logger.d("[MyReceiver] 接收到推送下来的自定义消息: " + bundle!!.getString("cn.jpush.android.MESSAGE")!!)

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED" == intent.action) {
                Logger.d("[MyReceiver] 接收到推送下来的通知")
                var notificationId = bundle!!.getInt("cn.jpush.android.NOTIFICATION_ID")
                Logger.d("[MyReceiver] 接收到推送下来的通知的ID: " + notificationId)

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED" == intent.action) {
                Logger.d("[MyReceiver] 用户点击打开了通知")
                openNotification(context, intent.extras)
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK" == intent.action) {
                Logger.d("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle!!.getString("cn.jpush.android.EXTRA")!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 点击通知后的处理
     */
    private fun openNotification(context: Context, extras: Bundle?) {
        // 拿到传递的参数
        val message = extras?.getString("cn.jpush.android.EXTRA")
        try {
            // A malformed extra, or one without page_url, throws here and falls through to the
            // catch.
            val page_url = JSONObject(message).getString("page_url")
            val sub_intent = Intent(context, H5Activity::class.java)
            sub_intent.putExtra("url", page_url)
            sub_intent.putExtra("title", "")
            sub_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val main_intent = Intent(context, MainActivity::class.java)
            main_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Both intents go into one PendingIntent, so MainActivity sits beneath H5Activity in
            // the back stack; FLAG_ONE_SHOT lets it be sent only once.
            val pendingIntent = PendingIntent.getActivities(context, 0,
                    arrayOf(main_intent, sub_intent), PendingIntent.FLAG_ONE_SHOT)
            pendingIntent.send()
        } catch (e: Exception) {
            // The fallback opens MainActivity alone; NEW_TASK is needed because a receiver context
            // is not an activity.
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
