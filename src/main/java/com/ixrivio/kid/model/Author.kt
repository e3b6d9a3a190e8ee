/*
 * Immutable author record of id, name and avatar string, compared by value.
 */
package com.ixrivio.kid.model

data class Author(
    val avatar: String,
    val id: Int,
    val name: String
)
