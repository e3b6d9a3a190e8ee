/*
 * Immutable record of one play entry, with lesson ids and type, durations, user id, and timestamps
 * kept as strings.
 */
package com.ixrivio.kid.model

data class StartPlayHistory (
    val courselesson_id: Int,
    val courselesson_type: String,
    val created_at: String,
    val id: Int,
    val lesson_duration: Int,
    val lesson_start_play_id: Int,
    val play_duration: Int,
    val start_play_at: String,
    val user_id: Int,
)
