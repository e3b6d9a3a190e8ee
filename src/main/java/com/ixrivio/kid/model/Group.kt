/*
 * Named, identified group that owns its own list of Play entries.
 */
package com.ixrivio.kid.model

data class Group(
    val lesson: List<Play>,
    val id: Int,
    val name: String
)
