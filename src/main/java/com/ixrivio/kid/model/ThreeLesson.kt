/*
 * Groups a lesson's id, name, sort, thumb and is_free (an Int) with its StartPlayHistory list.
 */
package com.ixrivio.kid.model

data class ThreeLesson (
    val id: Int,
    val is_free: Int,
    val name: String,
    val sort: Int,
    val start_play_history: List<StartPlayHistory>,
    val thumb: String,
)
