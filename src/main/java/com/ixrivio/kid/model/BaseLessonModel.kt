/*
 * Pairs a LessonModel with an integer media id; instances are compared by value.
 */
package com.ixrivio.kid.model

data class BaseLessonModel(
        val lesson: LessonModel,
        val media_id: Int
)
