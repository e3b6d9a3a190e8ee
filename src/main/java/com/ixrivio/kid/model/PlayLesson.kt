/*
 * Holds a PlayLessonMedia together with an integer media id value.
 */
package com.ixrivio.kid.model

data class PlayLesson(
    val get_media: PlayLessonMedia,
    val media_id: Int
)
