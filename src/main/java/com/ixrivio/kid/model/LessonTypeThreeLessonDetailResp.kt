/*
 * Immutable holder for one PlayLesson value, with equals, hashCode and copy generated by the data
 * class.
 */
package com.ixrivio.kid.model

data class LessonTypeThreeLessonDetailResp(
        val play_lesson: PlayLesson
)
