/*
 * Middle link of the nesting chain, holding the LessonTypeThreeLessonPlayInfoList wrapper around
 * the URL list.
 */
package com.ixrivio.kid.model

data class LessonTypeThreeLessonPlayInfo(
    val PlayInfoList : LessonTypeThreeLessonPlayInfoList
)
