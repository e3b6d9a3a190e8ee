/*
 * Read-only media record holding a file name, ids, length, size and an integer type.
 */
package com.ixrivio.kid.model

data class GetJpkLessonMedia(
    val file_name: String,
    val id: Int,
    val jd_id: String,
    val laravel_through_key: Int,
    val length: Int,
    val size: Int,
    val type: Int
)
