/*
 * Immutable value pairing an integer id with an integer length.
 */
package com.ixrivio.kid.model

data class GetVideoInfo(
    val id: Int,
    val length: Int
)
