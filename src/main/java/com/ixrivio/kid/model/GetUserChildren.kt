/*
 * Holds three read-only integers, child_id, status and type, compared by value.
 */
package com.ixrivio.kid.model

data class GetUserChildren(
    val child_id: Int,
    val status: Int,
    val type: Int
)
