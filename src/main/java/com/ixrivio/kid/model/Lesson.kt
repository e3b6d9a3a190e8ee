/*
 * Immutable record pairing a lesson id with its GetJpk value.
 */
package com.ixrivio.kid.model

data class Lesson(
    val id: Int,
    val get_jpk: GetJpk
)
