/*
 * Lesson record keeping is_free as an Int and created_at as a String, with media and share config.
 */
package com.ixrivio.kid.model

data class LessonModel(
    val id: Int,
    val is_free: Int,
    val name: String,
    val thumb: String,
    val desc: String,
    val created_at: String,
    val media_id: Int,
    val get_media: MediaModel,
    val json_config_obj: ShareJsonConfigModel
)
