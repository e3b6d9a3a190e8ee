/*
 * Immutable value holder pairing share text fields with a nested ShareInfoModel lesson.
 */
package com.ixrivio.kid.model

data class BaseShareInfoModel(
    val share_link:String,
    val user_nickname:String,
    val code:String,
    val lesson:ShareInfoModel
)
