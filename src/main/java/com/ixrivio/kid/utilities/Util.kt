/*
 * Top-level helpers that format durations as clock strings, encode a Bitmap as PNG bytes, find a
 * local IPv4 address and send analytics reports. createReportId hashes the time, the local IP and
 * a UUID. appStatusTrack sends two UserService reports that share one such id, runs them on the IO
 * scheduler and discards both their results and their errors.
 */
package com.ixrivio.kid.utilities

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import com.ixrivio.kid.APP
import com.ixrivio.kid.controllers.ActivityManager
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.core.ResWrapper
import com.ixrivio.kid.model.CommonResp
import com.ixrivio.kid.service.UserService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

/**
 * 通用方法扩展
 * */


fun convertTime(size: Int): String {
    // size is in seconds. For example, 45 gives 00:45, 75 gives 01:15, and 3725 gives 01:02:05 (1
    // hour, 125 % 3600 / 60 = 2 minutes, 5 seconds).
    return if (size < 60) {
        String.format("00:%02d", size % 60)
    } else if (size < 60 * 60) {
        String.format("%02d:%02d", size / 60, size % 60)
    } else {
        String.format(
            "%02d:%02d:%02d",
            size / (60 * 60),
            size % (60 * 60) / 60,
            size % 60
        )
    }
}

fun formatMusicTime(duration: Long): String {
    if (duration < 0) {
        return ""
    }
    val minute: Long = duration / (1000 * 60)
    // The integer division by 1000 happens before Math.round, so fractional seconds are dropped.
    // For example, 125900 ms gives minute 2 and second 5, shown as "02:05".
    val second: Long = Math.round(((duration % (1000 * 60)).toInt() / 1000).toFloat()).toLong()
    var timeStr = ""
    // Minutes are not wrapped into hours, so 3600000 ms gives "60:00".
    timeStr += if (minute < 10) "0$minute:" else "$minute:"
    timeStr += if (second < 10) "0$second" else "$second"
    return timeStr
}

fun bitmapToByteArray(bitmap: Bitmap, recycle: Boolean): ByteArray {
    val baos = ByteArrayOutputStream()
    // PNG is lossless, so the quality value 100 has no effect on the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
    // When recycle is true, the caller must not use the bitmap afterwards.
    if (recycle) {
        bitmap.recycle()
    }
    val bytes = baos.toByteArray()
    try {
        baos.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return bytes
}

//获取本机ip
fun getLocalIPAddress(): String {
    val defaultIP = "0.0.0.0"
    try { // 遍历整个可用网络接口的INetAddress实例
        val en = NetworkInterface
            .getNetworkInterfaces()
        while (en.hasMoreElements()) {
            val intf: NetworkInterface = en.nextElement()
            val enumIpAddr = intf.inetAddresses
            while (enumIpAddr.hasMoreElements()) { //遍历该网络接口下的所有IP
                val ip = enumIpAddr.nextElement()
                //如果是本机IP,则返回
                if (!ip.isLoopbackAddress && ip is Inet4Address) {
                    return ip.hostAddress
                }
            }
        }
    } catch (e: SocketException) {
    }
    return defaultIP
}

/**
 * Concatenates the current millis, the local IP and Common.getUUID(), then passes the string to
 * Common.genMD5.
 */
fun createReportId(): String {
    val reportIdSource =
        "" + System.currentTimeMillis() + getLocalIPAddress() + Common.getUUID()
    return Common.genMD5(reportIdSource)
}

/**
 * The Disposable returned by subscribe is not kept, hence the CheckResult suppression.
 */
@SuppressLint("CheckResult")
fun appStatusTrack(sessionCode: String,eventType:String,eventTag:String) {
    val currentTime = TimeUtil.getCurrentTime()
    // The same reportId goes into both reports, which links them together.
    val reportId = createReportId()

    val tracks = UserService.commonTrack(
        hashMapOf(
            "report_id" to reportId,
            "session_code" to sessionCode,
            "device_id" to Common.getUUID(),
            "token" to UserManager.instance.token,
            "trigger_time" to currentTime,
            "report_time" to currentTime,
            "client_version" to PackageUtil.getVersionName(APP.instance()),
            "client_type" to "android",
            "device_model" to Build.MODEL,
            "system_version" to Build.VERSION.SDK_INT.toString(),
            "rom" to Build.MANUFACTURER,
            "cpu" to Build.CPU_ABI,
            "client_ip" to getLocalIPAddress()
        )
    )

    // When there is no top activity, the safe calls yield null and toString sends the text "null"
    // as page_url.
    val activity = ActivityManager.instance.getTopActivity()
    val track = UserService.appStatusTrack(
        hashMapOf(
            "report_id" to reportId,
            "event_type" to eventType,
            "page_url" to activity?.javaClass?.name.toString(),
            "event_tag" to eventTag,
            "device_id" to Common.getUUID()
        )
    )
    // zip emits only after both calls succeed. An error from either call reaches the empty error
    // lambda and is dropped.
    Observable.zip(tracks, track,
        BiFunction<ResWrapper<CommonResp>, ResWrapper<CommonResp>, CommonResp> { t1: ResWrapper<CommonResp>, t2: ResWrapper<CommonResp> ->
            // 不处理结果，直接返回空数据
            CommonResp()
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({}, {})
}
