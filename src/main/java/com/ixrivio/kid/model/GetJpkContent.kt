/*
 * Pairs a content string with the integer jpk_lesson_id it belongs to.
 */
package com.ixrivio.kid.model

data class GetJpkContent(
    val content: String,
    val jpk_lesson_id: Int
)
