/*
 * Holds a single LessonTypeThreeLessonAliVodInfo value inside a data class.
 */
package com.ixrivio.kid.model

data class PlayLessonMedia(
    val ali_vod_info: LessonTypeThreeLessonAliVodInfo
)
