/*
 * Formats the current time in the China locale and labels how long ago a date was.
 */
package com.ixrivio.kid.utilities

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtil {
    fun getCurrentTime(format: String = "yyyy-MM-dd HH:mm:ss"): String =
            SimpleDateFormat(format, Locale.CHINA).format(Date())

    /** How long ago date was: 刚刚, N分钟前, N小时前, N天前, then the date itself. */
    fun getTimeFormatText(date: Date?): String? {
        if (date == null) return null
        // Division truncates, so 119 minutes shows 1小时前, and a future date gives zero or less,
        // which shows 刚刚.
        val minutes = (System.currentTimeMillis() - date.time) / 60000
        return when {
            minutes < 1 -> "刚刚"
            minutes < 60 -> "${minutes}分钟前"
            minutes < 24 * 60 -> "${minutes / 60}小时前"
            minutes < 30 * 24 * 60 -> "${minutes / (24 * 60)}天前"
            else -> DateUtil.getDateFormat(date)
        }
    }
}
