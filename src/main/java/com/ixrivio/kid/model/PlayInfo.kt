/*
 * Holds one PlayURL string and is the element type of LessonTypeThreeLessonPlayInfoList.
 */
package com.ixrivio.kid.model

data class PlayInfo(
    val PlayURL : String
)
