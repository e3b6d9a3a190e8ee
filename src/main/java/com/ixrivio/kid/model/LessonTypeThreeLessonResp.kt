/*
 * Immutable holder for a list of ThreeLesson entries; the list may be empty.
 */
package com.ixrivio.kid.model

data class LessonTypeThreeLessonResp(
        val lesson: List<ThreeLesson>
)
