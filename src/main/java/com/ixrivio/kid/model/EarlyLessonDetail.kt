/*
 * Immutable data class of thirteen values, nesting a GetVideoInfo and a history list typed only as
 * Any.
 */
package com.ixrivio.kid.model

data class EarlyLessonDetail (
    val complete_play_history: List<Any>,
    val desc: String,
    val early_course_id: Int,
    val free: Int,
    val get_video_info: GetVideoInfo,
    val id: Int,
    val length: Int,
    val media_id: Int,
    val month: Int,
    val name: String,
    val tag: String,
    val thumb: String,
    val week: Int
)
