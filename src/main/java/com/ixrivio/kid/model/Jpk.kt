/*
 * Id-and-name record, embedded by JpkLessonAudioTypeTwoResp as its jpk field.
 */
package com.ixrivio.kid.model

data class Jpk(
    val id: Int,
    val name: String
)
