/*
 * Immutable record holding an Author with its id, integer click and view fields, name, thumb and
 * creation string.
 */
package com.ixrivio.kid.model

data class ChildRearingPoint(
    val author: Author,
    val author_id: Int,
    val click: Int,
    val id: Int,
    val name: String,
    val thumb: String,
    val view: Int,
    val created_at: String
)
