/*
 * Holds one recommended item's ids, name, thumbnail and media; only get_media may be null.
 */
package com.ixrivio.kid.model

data class JpkRecommendListResp(
    val get_jpk: GetJpk,
    val get_jpk_lesson_media: List<GetJpkLessonMedia>,
    val get_media: GetMedia?,
    val id: Int,
    val jpk_id: Int,
    val media_id: Int,
    val thumb: String,
    val name: String
)
