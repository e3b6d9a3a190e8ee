/*
 * Response shape pairing a flat Play list with one Lesson object.
 */
package com.ixrivio.kid.model

data class JpkLessonAudioTypeOneResp(
    val play_list: List<Play>,
    val lesson: Lesson
)
