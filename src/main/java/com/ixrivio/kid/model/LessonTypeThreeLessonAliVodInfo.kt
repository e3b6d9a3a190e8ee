/*
 * Immutable holder wrapping one LessonTypeThreeLessonPlayInfo, the top of the nested chain that
 * ends in PlayInfo URL strings.
 */
package com.ixrivio.kid.model

data class LessonTypeThreeLessonAliVodInfo(
    val playInfo : LessonTypeThreeLessonPlayInfo
)
