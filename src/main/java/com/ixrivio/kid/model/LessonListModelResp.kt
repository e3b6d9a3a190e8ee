/*
 * Lesson list entry holding one GetVideoInfo plus integer free and length fields.
 */
package com.ixrivio.kid.model

data class LessonListModelResp(
    val desc: String,
    val free: Int,
    val get_video_info: GetVideoInfo,
    val id: Int,
    val length: Int,
    val media_id: Int,
    val name: String,
    val thumb: String
)
