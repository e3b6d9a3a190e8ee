/*
 * Holds the list of PlayInfo entries, each carrying one PlayURL string; the list may be empty.
 */
package com.ixrivio.kid.model

data class LessonTypeThreeLessonPlayInfoList(
    val PlayInfo : List<PlayInfo>
)
