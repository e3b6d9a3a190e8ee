/*
 * Wraps a single non-null content string in a data class compared by value.
 */
package com.ixrivio.kid.model

data class GetContent(
        val content: String
)
