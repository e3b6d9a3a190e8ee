package com.ixrivio.kid.utilities

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Dates as "yyyy-MM-dd" text; parsing also takes unpadded months and days ("2020-1-5").
 */
object DateUtil {
    private const val DAY_MS = 24 * 60 * 60 * 1000.0

    fun getDateFormat(date: Date): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date)

    /** The time query of the recipe recommendation. */
    fun getTimeFormat(date: Date): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)

    fun getDateByFormat(text: String, format: String): Date? = SimpleDateFormat(format, Locale.CHINA).parse(text)

    /** Whole days from start to end. */
    fun getIntervalDays(start: String, end: String): Int =
            Math.round((parseDay(end).time - parseDay(start).time) / DAY_MS).toInt()

    /** Whole months of age on today. */
    fun getMonthNum(birthday: String, today: String): Int {
        val b = Calendar.getInstance().apply { time = parseDay(birthday) }
        val t = Calendar.getInstance().apply { time = parseDay(today) }
        val months = (t.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12 + t.get(Calendar.MONTH) - b.get(Calendar.MONTH)
        return if (t.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) months - 1 else months
    }

    /** Age text, e.g. "12天", "5个月", "1岁", "2岁3个月". */
    fun getAge(birthday: String, today: String): String {
        val months = getMonthNum(birthday, today)
        return when {
            months < 1 -> "${getIntervalDays(birthday, today)}天"
            months < 12 -> "${months}个月"
            months % 12 == 0 -> "${months / 12}岁"
            else -> "${months / 12}岁${months % 12}个月"
        }
    }

    private fun parseDay(text: String): Date = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(text)!!
}
