/*
 * Lesson detail record bundling content, jpk info, media entries and integer flags.
 */
package com.ixrivio.kid.model

data class JpkLessonDetailResp(
    val content_type: Int,
    val thumb: String,
    val desc: String,
    val get_content: GetJpkContent?,
    val get_jpk: GetJpkInfo,
    val get_jpk_lesson_media: List<GetJpkLessonMedia>,
    val get_media: GetMedia?,
    val id: Int,
    val is_free: Int,
    val jpk_id: Int,
    val media_id: Int,
    val name: String
)
