/*
 * Immutable pairing of an integer position with its text, compared by value.
 */
package com.ixrivio.kid.model

data class AnthHologyItemModel(
        val position: Int,
        val text: String
)
