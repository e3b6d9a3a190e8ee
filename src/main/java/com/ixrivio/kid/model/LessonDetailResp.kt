/*
 * Immutable lesson detail with description, name, thumbnail, content and a list of audio info.
 */
package com.ixrivio.kid.model

data class LessonDetailResp(
    val desc: String,
    val get_audio_info: List<GetAudioInfo>,
    val id: Int,
    val media_id: Int,
    val name: String,
    val thumb: String,
    val get_content: GetContent
)
