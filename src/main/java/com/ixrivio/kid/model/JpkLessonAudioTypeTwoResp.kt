/*
 * Response shape nesting Play entries inside Group items, plus one Jpk.
 */
package com.ixrivio.kid.model

data class JpkLessonAudioTypeTwoResp(
    val group: List<Group>,
    val jpk: Jpk
)
